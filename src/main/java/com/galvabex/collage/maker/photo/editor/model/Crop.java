package com.galvabex.collage.maker.photo.editor.model;

/**
 * A crop option: icon, label and the aspect ratio left:right (0:0 for the free crop).
 */
public class Crop {
    private int image;
    private String text;
    private int left;
    private int right;

    public Crop(int image, String text, int left, int right) {
        this.image = image;
        this.text = text;
        this.left = left;
        this.right = right;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
