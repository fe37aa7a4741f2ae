/*
 * Immutable description of one grid choice, built by getCollages for each image count.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * A collage grid: the layout to inflate, its type (1 = cells sit directly in LinearLayouts and are
 * spaced by margins, 2 = each cell is wrapped in a RelativeLayout relN that is padded) and the
 * thumbnail shown in the layout list.
 */
public class Collage {
    private int layout;
    /**
     * getCollages only ever passes 1 or 2; the class comment above says how each kind is spaced.
     */
    private int type;
    private int image;

    public Collage(int layout, int type, int image) {
        this.layout = layout;
        this.type = type;
        this.image = image;
    }

    public int getLayout() {
        return layout;
    }

    public int getType() {
        return type;
    }

    public int getImage() {
        return image;
    }
}
