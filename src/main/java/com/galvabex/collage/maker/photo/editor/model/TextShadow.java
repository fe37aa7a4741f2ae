/*
 * Immutable shadow preset; the three ints are stored as given, with no range checks.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * A text shadow preset: blur radius and the x offset (getDx) and y offset (getDy).
 */
public class TextShadow {
    private int radius;
    private int dx;
    private int dy;

    public TextShadow(int radius, int dx, int dy) {
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
    }

    public int getRadius() {
        return radius;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }
}
