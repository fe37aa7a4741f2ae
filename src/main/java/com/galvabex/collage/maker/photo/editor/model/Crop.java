/*
 * Immutable crop choice built by getCropList.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * A crop option: icon, label and the aspect ratio aspectX:aspectY (0:0 for the free crop).
 */
public class Crop {
    private int image;
    private String text;
    /**
     * aspectX is the width part: the 4:5 crop has aspectX 4 and aspectY 5, so its frame is taller
     * than wide.
     */
    private int aspectX;
    private int aspectY;

    public Crop(int image, String text, int aspectX, int aspectY) {
        this.image = image;
        this.text = text;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }
}
