/*
 * Loads each gradient thumbnail with Glide from the asset URI that source() builds. The item is
 * only a file name, and the marked index is set from outside.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The gradient images, by file name in assets/gradient. The screen catches taps and marks the
 * chosen one.
 */
public class GradientAdapter extends ThumbAdapter<String> {

    public GradientAdapter(Activity activity, ArrayList<String> names) {
        super(activity, names);
    }

    /**
     * What Glide loads for the item: here the asset file.
     */
    Object source(String item) {
        return "file:///android_asset/gradient/" + item;
    }

    void bind(ThumbHolder holder, String item) {
        Glide.with(activity).load(source(item)).into(holder.image);
    }

    public void setSelectedPosition(String position) {
        selected = Integer.parseInt(position);
    }
}
