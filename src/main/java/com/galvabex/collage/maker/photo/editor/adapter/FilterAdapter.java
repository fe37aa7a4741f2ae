/*
 * Binds each filter's image and name into a ThumbAdapter row. onTap moves the inherited selected
 * index, rebinds all rows so the mark moves, and then calls the activity's onFilterSelected.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import com.galvabex.collage.maker.photo.editor.model.Filtereffect;

import java.util.ArrayList;

/**
 * The filter list: a thumbnail and name per filter. A tap marks it and tells the hosting screen,
 * which implements OnFilterSelectedListener.
 */
public class FilterAdapter extends ThumbAdapter<Filtereffect> {

    public FilterAdapter(Activity activity, ArrayList<Filtereffect> filters) {
        super(activity, filters);
    }

    void bind(ThumbHolder holder, Filtereffect filter) {
        holder.image.setImageResource(filter.getImage());
        holder.setCaption(filter.getName());
    }

    /**
     * The activity must implement OnFilterSelectedListener, because the cast below throws
     * otherwise.
     */
    void onTap(int position) {
        selected = position;
        notifyDataSetChanged();
        ((OnFilterSelectedListener) activity).onFilterSelected(position);
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }
}
