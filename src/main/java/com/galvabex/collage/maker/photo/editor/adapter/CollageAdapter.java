/*
 * Binds each layout's thumbnail into a ThumbAdapter row. onTap moves the inherited selected index,
 * rebinds the rows so the mark moves, and passes the position on to the activity.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import com.galvabex.collage.maker.photo.editor.model.Collage;

import java.util.ArrayList;

/**
 * The collage layouts for the current photo count. The first is shown at start, so it starts
 * marked; a tap marks another and tells the hosting screen (an OnCollageSelectedListener).
 */
public class CollageAdapter extends ThumbAdapter<Collage> {

    public CollageAdapter(Activity activity, ArrayList<Collage> collages) {
        super(activity, collages);
        selected = 0;
    }

    void bind(ThumbHolder holder, Collage collage) {
        holder.image.setImageResource(collage.getImage());
    }

    /**
     * The activity given to the constructor must implement OnCollageSelectedListener, because
     * onTap casts it; otherwise this throws ClassCastException.
     */
    void onTap(int position) {
        selected = position;
        notifyDataSetChanged();
        ((OnCollageSelectedListener) activity).onCollageLayoutSelected(position);
    }

    public interface OnCollageSelectedListener {
        void onCollageLayoutSelected(int position);
    }
}
