package com.galvabex.collage.maker.photo.editor.model;

/**
 * A text shadow preset: blur radius and the x (left) and y (right) offsets.
 */
public class TextShadow {
    private int radius;
    private int left;
    private int right;

    public TextShadow(int radius, int left, int right) {
        this.radius = radius;
        this.left = left;
        this.right = right;
    }

    public int getRadius() {
        return radius;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
