// Working replacement for the bubble sticker library (com.bubble.flying.sticker): a bubble drawable with text fitted inside it.
package com.bubble.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws its bubble drawable at the drawable's own size and the text inside it, in the largest
 * size (32sp down to 6sp) at which the text fits the bubble's inner area.
 */
public class BubbleTextSticker extends BubbleSticker {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize, minTextSize;
    // the bubble's inner area, where the text goes
    private final Rect textRect = new Rect();
    private Drawable drawable;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout textLayout;

    public BubbleTextSticker(Context context) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        maxTextSize = 32 * scaledDensity;
        minTextSize = 6 * scaledDensity;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public BubbleTextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        int width = getWidth(), height = getHeight();
        drawable.setBounds(0, 0, width, height);
        textRect.set(width / 8, height / 8, width - width / 8, height - height / 8);
        return this;
    }

    public BubbleTextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public BubbleTextSticker setTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public BubbleTextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /** Lays the text out again in the largest size that fits the bubble. */
    public BubbleTextSticker update() {
        textLayout = null;
        if (text == null || textRect.width() <= 0) {
            return this;
        }
        float size = maxTextSize;
        do {
            textPaint.setTextSize(size);
            textLayout = new StaticLayout(text, textPaint, textRect.width(), alignment, 1f, 0f, false);
            size -= 1;
        } while (textLayout.getHeight() > textRect.height() && size >= minTextSize);
        return this;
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
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        if (textLayout != null) {
            canvas.translate(textRect.left, textRect.top + (textRect.height() - textLayout.getHeight()) / 2f);
            textLayout.draw(canvas);
        }
        canvas.restore();
    }
}
