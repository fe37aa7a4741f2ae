/*
 * Fills each ThumbAdapter row from a Background's image resource and title. The marked row is the
 * inherited selected index, which is set from outside through setSelectedPosition.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import com.galvabex.collage.maker.photo.editor.model.Background;

import java.util.ArrayList;

/**
 * The background kinds: colours, gradients, then the pattern categories, each with its
 * thumbnail and title. The screen catches taps and marks the chosen one.
 */
public class BackgroundAdapter extends ThumbAdapter<Background> {

    public BackgroundAdapter(Activity activity, ArrayList<Background> backgrounds) {
        super(activity, backgrounds);
    }

    void bind(ThumbHolder holder, Background background) {
        holder.image.setImageResource(background.getImage());
        holder.setCaption(background.getTitle());
    }

    public void setSelectedPosition(int position) {
        selected = position;
    }
}
