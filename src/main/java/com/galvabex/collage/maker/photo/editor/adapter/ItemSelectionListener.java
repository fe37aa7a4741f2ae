/*
 * Binds each BubbleText's thumbnail into a ThumbAdapter row. onTap moves the inherited mark,
 * rebinds the rows, and passes the position to the activity's onItemSelected.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import com.galvabex.collage.maker.photo.editor.model.BubbleText;

import java.util.ArrayList;

/**
 * The bubble text list. A tap tells the hosting screen (an ItemSelectionCallback) which bubble
 * was chosen.
 */
public class ItemSelectionListener extends ThumbAdapter<BubbleText> {

    public ItemSelectionListener(Activity activity, ArrayList<BubbleText> bubbles) {
        super(activity, bubbles);
    }

    void bind(ThumbHolder holder, BubbleText bubble) {
        holder.image.setImageResource(bubble.getThumb());
    }

    /**
     * The activity passed in must implement ItemSelectionCallback, because the cast below throws
     * ClassCastException otherwise.
     */
    void onTap(int position) {
        selected = position;
        notifyDataSetChanged();
        ((ItemSelectionCallback) activity).onItemSelected(position);
    }

    public interface ItemSelectionCallback {
        void onItemSelected(int position);
    }
}
