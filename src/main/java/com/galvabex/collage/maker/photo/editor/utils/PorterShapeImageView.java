/*
 * Reads an optional mask drawable from the layout attributes once, at construction. On every draw
 * it renders the picture into an offscreen layer, then draws the mask over it in a second layer
 * whose paint composites with DST_IN. The picture therefore survives only where the mask has
 * alpha.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galvabex.collage.maker.photo.editor.R;

/**
 * ImageView whose picture is cut to the shape drawable given as app:siShape (kept where the shape
 * is opaque). Without a shape it draws as a plain ImageView.
 */
public class PorterShapeImageView extends AppCompatImageView {
    /**
     * Null when the attribute is absent; onDraw then takes the plain path and allocates no layers.
     */
    private final Drawable shape;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PorterShapeImageView);
        shape = a.getDrawable(R.styleable.PorterShapeImageView_siShape);
        a.recycle();
        // DST_IN multiplies the picture already in the layer by the mask's alpha. Fully
        // transparent mask pixels erase the picture, and half-transparent ones fade it to half.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        // This first layer holds the picture alone, so the mask composites against the picture and
        // not against whatever the parent drew beneath the view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // The shape is drawn on its own layer and merged with DST_IN, which keeps the picture only
        // under the shape's opaque pixels.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), maskPaint);
        // Bounds are set on every draw so the mask stretches to the current view size after any
        // resize or layout change.
        shape.setBounds(0, 0, getWidth(), getHeight());
        shape.draw(canvas);
        // Restoring to the first save count pops both layers in order. The mask layer merges into
        // the picture layer with DST_IN, then the masked result lands on the real canvas.
        canvas.restoreToCount(save);
    }
}
