/*
 * Clips only the children's drawing, not the layout's own background, to a rounded rectangle. The
 * rectangle is rebuilt on every dispatchDraw from the current size and radius, and setCornerRadius
 * stores the radius and invalidates so the next pass picks it up.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose children are clipped to a rounded rectangle of its size.
 */
public class RoundedCornerLayout extends FrameLayout {
    private final Path path = new Path();
    /**
     * Defaults to 0, which gives square corners until setCornerRadius is called.
     */
    private float cornerRadius;

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Corner radius in pixels.
     */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        // The path is rebuilt on every draw rather than on size change, so a new width, height or
        // radius takes effect on the very next frame.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the clip from reaching what draws after
        // the children, such as the foreground and scroll bars.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
