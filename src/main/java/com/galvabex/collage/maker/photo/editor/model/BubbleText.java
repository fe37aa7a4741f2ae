/*
 * Holds one speech bubble's drawable resource id; getBubbleTexts builds four of them.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * A speech bubble: its drawable is both the list thumbnail and the bubble sticker's background.
 */
public class BubbleText {
    private int thumb;

    public BubbleText(int thumb) {
        this.thumb = thumb;
    }

    public int getThumb() {
        return thumb;
    }
}
