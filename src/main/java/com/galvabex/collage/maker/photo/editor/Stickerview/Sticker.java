/*
 * Holds the matrix that maps a sticker's own box, from (0, 0) to (getWidth(), getHeight()), onto
 * the view. It answers geometry questions through that matrix: corner points and bounding box on
 * the view, and hit tests by mapping a view point back into the box. Subclasses supply the size,
 * the drawing and the drawable.
 */
package com.galvabex.collage.maker.photo.editor.Stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Something StickerView draws: a getWidth() x getHeight() box placed on the view by its matrix.
 */
public abstract class Sticker {
    /**
     * Starts as identity, so a new sticker sits at the view's top-left at its own size until
     * something, such as addSticker, sets the matrix.
     */
    protected Matrix matrix = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Drops what the sticker holds; subclasses release their drawable.
     */
    public void release() {
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The four corners on the view: left-top, right-top, right-bottom, left-bottom as x, y pairs.
     */
    public float[] getMappedPoints() {
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Whether the view point (x, y) falls on the sticker, turned and scaled as it is.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, so such a sticker can never be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
