package com.galvabex.collage.maker.photo.editor.model;

/**
 * A text shadow preset: blur radius and the x offset (getLeft) and y offset (getRight).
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

    public int getLeft() {
        return dx;
    }

    public int getRight() {
        return dy;
    }
}
