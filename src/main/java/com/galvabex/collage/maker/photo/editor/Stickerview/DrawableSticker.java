/*
 * Wraps a Drawable as a sticker whose box is the drawable's intrinsic size. draw() paints it
 * through the sticker's matrix, so the placement, scale and turn that StickerView gives the matrix
 * apply to the drawable. release() drops the reference.
 */
package com.galvabex.collage.maker.photo.editor.Stickerview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker that draws a drawable at its intrinsic size.
 */
public class DrawableSticker extends Sticker {
    private Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        // Bounds are reset on every draw in the sticker's own space, because the concatenated
        // matrix does all the placing.
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        drawable = null;
    }
}
