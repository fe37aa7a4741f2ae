/*
 * Holds one background choice's title and thumbnail drawable id.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * One entry of the collage background list: colours, gradients, or a pattern category whose title
 * is also its folder name under getFilesDir()/patterns/.
 */
public class Background {
    /**
     * Only entries after the first two name a pattern folder; Color and Gradient name none.
     */
    private String title;
    private int image;

    public Background(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
