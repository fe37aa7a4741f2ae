// Working replacement for the bubble sticker library (com.bubble.flying.sticker): an icon drawn at a corner of the selected sticker.
package com.bubble.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** An icon at one corner of the selected sticker, running its event when touched. */
public class BubbleIconSticker {

    /** Corners, in the order of BubbleSticker.getMappedCorners. */
    public static final int LEFT_TOP = 0, RIGHT_TOP = 1, LEFT_BOTTOM = 2, RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int position;
    private final float radius;
    private BubbleIconEvent iconEvent;
    private float x, y;

    public BubbleIconSticker(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
        radius = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f;
    }

    public void setIconEvent(BubbleIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public BubbleIconEvent getIconEvent() {
        return iconEvent;
    }

    /** Centres the icon on its corner of the sticker. */
    void moveTo(BubbleSticker sticker) {
        float[] corners = sticker.getMappedCorners();
        x = corners[position * 2];
        y = corners[position * 2 + 1];
    }

    boolean contains(float px, float py) {
        return (px - x) * (px - x) + (py - y) * (py - y) <= radius * radius;
    }

    void draw(Canvas canvas) {
        drawable.setBounds(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
        drawable.draw(canvas);
    }
}
