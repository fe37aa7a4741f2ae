/*
 * Hands the platform's drag machinery a shadow box and the drawing to fill it, using the same
 * factor of one half for both so the scaled view fits the box exactly.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of a collage cell: the cell drawn at half size, held at its centre.
 */
public class DragShadow extends View.DragShadowBuilder {

    public DragShadow(View view) {
        super(view);
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        View view = getView();
        // Math.max keeps each side at least 1 pixel, because a 1-pixel side halves to 0 and the
        // platform rejects a shadow with a non-positive size. For example, a 301x200 cell gives
        // 150x100 with the touch point at 75,50.
        size.set(Math.max(1, view.getWidth() / 2), Math.max(1, view.getHeight() / 2));
        touch.set(size.x / 2, size.y / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.scale(0.5f, 0.5f);
        getView().draw(canvas);
    }
}
