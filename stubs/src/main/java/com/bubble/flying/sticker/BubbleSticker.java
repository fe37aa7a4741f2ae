// Working replacement for the bubble sticker library (com.bubble.flying.sticker): base of a sticker placed on the view by a matrix.
package com.bubble.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A sticker of getWidth() x getHeight() in its own coordinates, mapped onto the view by its matrix. */
public abstract class BubbleSticker {

    /** Bits of the position given to StickerView.addSticker. */
    public static final int CENTER = 1, TOP = 2, BOTTOM = 4, LEFT = 8, RIGHT = 16;

    private final Matrix matrix = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public Matrix getMatrix() {
        return matrix;
    }

    /** The corners left-top, right-top, left-bottom, right-bottom in view coordinates, as x, y pairs. */
    public float[] getMappedCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /** The centre in view coordinates, as x, y. */
    public float[] getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** True when the view point (x, y) lies on the sticker. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!matrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
