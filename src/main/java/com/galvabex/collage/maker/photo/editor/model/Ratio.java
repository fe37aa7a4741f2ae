/*
 * Immutable canvas ratio choice; the collage screen acts on its list position, not its label.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * A canvas ratio option: icon and label.
 */
public class Ratio {
    private int image;
    private String text;

    public Ratio(int image, String text) {
        this.image = image;
        this.text = text;
    }

    public int getImage() {
        return image;
    }

    public String getText() {
        return text;
    }
}
