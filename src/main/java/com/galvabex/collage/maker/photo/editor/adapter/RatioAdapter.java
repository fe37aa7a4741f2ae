/*
 * Fills the shared thumbnail row with each canvas ratio's icon and label, while the selection ring
 * is moved from outside.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import com.galvabex.collage.maker.photo.editor.model.Ratio;

import java.util.ArrayList;

/**
 * The canvas ratios: icon and label. The screen catches taps and marks the chosen one.
 */
public class RatioAdapter extends ThumbAdapter<Ratio> {

    public RatioAdapter(Activity activity, ArrayList<Ratio> ratios) {
        super(activity, ratios);
    }

    void bind(ThumbHolder holder, Ratio ratio) {
        holder.image.setImageResource(ratio.getImage());
        holder.setCaption(ratio.getText());
    }

    /**
     * Only stores the position, so rows already bound keep their old ring until they are rebound.
     */
    public void setSelectedPosition(int position) {
        selected = position;
    }
}
