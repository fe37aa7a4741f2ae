/*
 * Draws a text string over a background drawable; a transparent drawable is used when none is
 * given. The sticker's width and height come from the drawable's intrinsic size, and both bounding
 * rects take their size from it. Callers set the text and then call fitTextToBounds, which picks a
 * text size that fits, may shorten the text with an ellipsis, and builds the StaticLayout that
 * draw renders. That layout exists only after fitTextToBounds, so it must run before draw. Later
 * calls to setText, setTypeface or setAlpha have no effect on the drawn text until fitTextToBounds
 * runs again.
 */
package com.galvabex.collage.maker.photo.editor.Stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.galvabex.collage.maker.photo.editor.R;

public class TextSticker extends Sticker {
    private Context context;
    private Drawable drawable;
    private Rect textBounds;
    private Rect drawableBounds;
    private TextPaint textPaint;
    private StaticLayout textLayout;

    private float maxTextSize;
    private float minTextSize;
    private float lineSpacingMult = 1.0f;
    private float lineSpacingExtra = 0.0f;

    private Layout.Alignment alignment;

    private String text;


    /**
     * Class constructor taking only a context. Uses default text
     * color, alignment and size.
     *
     * @param context the application environment.
     */
    public TextSticker(final Context context) {
        this(context, null);
    }

    /**
     * Class constructor taking only a context and a background drawable.
     * Uses default text color, alignment and size.
     *
     * @param context  the application environment.
     * @param drawable the drawable to be displayed for this text.
     */
    public TextSticker(final Context context, final Drawable drawable) {
        this.context = context;
        this.drawable = drawable;

        if (this.drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.transparent_background);
        }

        // matrix is a field inherited from Sticker; draw concatenates it for both the background
        // and the text.
        this.matrix = new Matrix();
        this.textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        // Runs after the drawable is resolved, because getWidth and getHeight read its intrinsic
        // size.
        this.drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        this.textBounds = new Rect(0, 0, getWidth(), getHeight());


        // Sizes are given in sp; for example, with a scaledDensity of 2 the range is 60 to 100
        // pixels.
        this.minTextSize = toPixels(30);
        this.maxTextSize = toPixels(50);
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.textPaint.setTextSize(this.maxTextSize);
    }

    // Converts a size in sp to pixels using the scaled density.
    private float toPixels(float value) {
        return value * this.context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Sets the typeface to be used for this text.
     *
     * @param tf the typeface to use.
     */
    public void setTypeface(final Typeface tf) {
        this.textPaint.setTypeface(tf);
    }

    /**
     * Draws on its canvas the background and foreground of this text.
     *
     * @param canvas the canvas to render upon.
     */
    @Override
    public void draw(final Canvas canvas) {
        canvas.save();
        canvas.concat(this.matrix);
        if (this.drawable != null) {
            this.drawable.setBounds(this.drawableBounds);
            this.drawable.draw(canvas);
        }
        canvas.restore();

        canvas.save();
        canvas.concat(this.matrix);
        // When the text bounds span the full drawable width, the text is centred vertically in the
        // whole sticker; otherwise it is placed at the bounds' left edge and centred within their
        // height, using integer division.
        if (this.textBounds.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - this.textLayout.getHeight() / 2);
        } else {
            canvas.translate(this.textBounds.left,
                    this.textBounds.top + this.textBounds.height() / 2
                            - this.textLayout.getHeight() / 2);
        }

        this.textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return this.drawable;
    }

    @Override
    public int getWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        // After release, getWidth and getHeight can no longer be called, because both read the
        // drawable.
        if (this.drawable != null) {
            this.drawable = null;
        }
    }

    public String getText() {
        return this.text;
    }

    public int measureTextHeight(CharSequence s, int textWidth, float textSize) {
        // This changes the shared textPaint size as a side effect; fitTextToBounds resets the size
        // before it builds the final layout.
        this.textPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(s, this.textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMult, this.lineSpacingExtra, true);
        return staticLayout.getHeight();
    }

    public void fitTextToBounds() {
        int textHeight = this.textBounds.height();
        int textWidth = this.textBounds.width();
        float textSize = this.maxTextSize;
        CharSequence s = getText();
        // When the text is empty or the bounds or size are not positive, nothing is built, and any
        // earlier textLayout is kept.
        if (s != null && s.length() > 0 && textHeight > 0 && textWidth > 0 && textSize > 0.0f) {
            int measuredHeight = measureTextHeight(s, textWidth, textSize);
            // The size shrinks in 2px steps, from the maximum down toward the minimum, until the
            // wrapped height fits; going from 100 to 60 takes at most 20 steps.
            while (measuredHeight > textHeight && textSize > this.minTextSize) {
                // Clamping to the minimum lets the loop land exactly on minTextSize (an odd
                // minimum of 61 goes 63 to 61), so the equality test below can succeed.
                textSize = Math.max(textSize - 2.0f, this.minTextSize);
                measuredHeight = measureTextHeight(s, textWidth, textSize);
            }
            if (textSize == this.minTextSize && measuredHeight > textHeight) {
                // A copy is measured so that the shared paint is left untouched.
                TextPaint textPaint = new TextPaint(this.textPaint);
                textPaint.setTextSize(textSize);
                StaticLayout staticLayout = new StaticLayout(s, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMult, this.lineSpacingExtra, false);
                if (staticLayout.getLineCount() > 0) {
                    int lastLine = staticLayout.getLineForVertical(textHeight) - 1;
                    if (lastLine >= 0) {
                        int start = staticLayout.getLineStart(lastLine);
                        int end = staticLayout.getLineEnd(lastLine);
                        float lineWidth = staticLayout.getLineWidth(lastLine);
                        float ellipsisWidth = textPaint.measureText("…");
                        // Characters are dropped from the end of that line until the line, plus
                        // the ellipsis, fits within the width.
                        while (textWidth < lineWidth + ellipsisWidth) {
                            end--;
                            lineWidth = textPaint.measureText(s.subSequence(start, end + 1).toString());
                        }
                        // This replaces the stored text, so the truncation lasts and later fits
                        // start from the shortened string.
                        setText(s.subSequence(0, end) + "…");
                    }
                }
            }
            this.textPaint.setTextSize(textSize);
            // This uses this.text, which may now be truncated, together with the chosen alignment.
            this.textLayout = new StaticLayout(this.text, this.textPaint, this.textBounds.width(), this.alignment, this.lineSpacingMult, this.lineSpacingExtra, true);
        }
    }

    public void setAlpha(int alpha) {
        this.textPaint.setAlpha(alpha);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Both rects are reset to the new drawable's full size, so draw falls back to centring in
        // the whole sticker.
        this.drawableBounds.set(0, 0, getWidth(), getHeight());
        this.textBounds.set(0, 0, getWidth(), getHeight());
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        // The shader is cleared so that the plain colour takes effect.
        this.textPaint.setShader(null);
        this.textPaint.setColor(color);
    }

    public void setShadowLayer(int radius, int dx, int dy, int color) {
        this.textPaint.setShadowLayer(radius, dx, dy, color);
    }
}
