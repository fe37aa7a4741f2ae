/*
 * Hooks into RecyclerView's touch interception and feeds each event over a child to a
 * GestureDetector that answers true only on a single tap up. On that answer it passes the child
 * under the finger and its adapter position to the callback, and claims the event.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a RecyclerView item with its view and adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes gestureDetector.onTouchEvent report the tap.
                // The other SimpleOnGestureListener callbacks return false, so downs, scrolls and
                // flings are not claimed and the list still scrolls.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees only events that land on a child; events over gaps between items skip
        // it. The position comes from getChildAdapterPosition, which can be
        // RecyclerView.NO_POSITION (-1) for a child being animated out, and the callback receives
        // it as is.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            callback.onItemClick(child, view.getChildAdapterPosition(child));
            // Returning true intercepts the gesture: RecyclerView cancels the child's own touch
            // handling and routes later events to onTouchEvent below, which does nothing with
            // them.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }
}
