/*
 * Swipe paging is switched on or off by one flag that gates both touch entry points. When the flag
 * is false, the pager neither intercepts nor consumes touches, so gestures fall through to the
 * page's child views and only code can change the page.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off, so pages change only through its tabs.
 */
public class CustomViewPager1 extends ViewPager {
    /**
     * Starts true, so the pager swipes like a plain ViewPager until setPagingEnabled(false) is
     * called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely while disabled, so the pager builds up
        // no drag state from events that arrive in that time.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
