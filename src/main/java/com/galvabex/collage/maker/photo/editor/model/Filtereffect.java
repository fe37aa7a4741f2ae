/*
 * Pairs a filter's display name with its thumbnail drawable id.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * A filter of the filter list: its name and thumbnail. Its position in the list is the id that
 * ColorUtils.getFilter turns into a filter.
 */
public class Filtereffect {
    /**
     * Display text only; getFilter selects by list position, never by this name.
     */
    private String name;
    private int image;

    public Filtereffect(String name, int image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
