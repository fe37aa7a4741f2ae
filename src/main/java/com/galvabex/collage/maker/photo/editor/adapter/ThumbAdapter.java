/*
 * Base of the small thumbnail lists. It inflates one row layout, resets the caption, lets the
 * subclass fill the row through bind, draws the ring from the selected field and routes row taps
 * to onTap. A subclass supplies bind, and onTap when it handles taps itself. It moves the ring by
 * writing selected and having the rows rebound.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.R;

import java.util.ArrayList;

/**
 * The row shared by the thumbnail lists: an image in a ring that marks the selected position,
 * and a caption that stays hidden unless the subclass sets it.
 */
abstract class ThumbAdapter<T> extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {
    Activity activity;
    ArrayList<T> items;
    /**
     * -1 matches no position, so no row starts ringed.
     */
    int selected = -1;

    ThumbAdapter(Activity activity, ArrayList<T> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Shows the item in the row's image (and caption, if it has one).
     */
    abstract void bind(ThumbHolder holder, T item);

    /**
     * A tap on a row. Lists whose screen catches taps itself leave it empty.
     */
    void onTap(int position) {
    }

    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_thumb, parent, false));
    }

    public void onBindViewHolder(ThumbHolder holder, final int position) {
        // Hidden first because a recycled holder keeps the caption visibility of the row it showed
        // before; only setCaption shows it again.
        holder.caption.setVisibility(View.GONE);
        bind(holder, items.get(position));
        // Chosen on every bind, so a change to selected shows only once the row is rebound.
        holder.border.setBackgroundResource(position == selected ? R.drawable.bg_selected_ring_bg : R.drawable.bg_unselected_ring_bg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // position is the value captured when this row was bound.
                onTap(position);
            }
        });
    }

    public int getItemCount() {
        return items.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        RelativeLayout border;
        ImageView image;
        TextView caption;

        ThumbHolder(View view) {
            super(view);
            border = (RelativeLayout) view.findViewById(R.id.border);
            image = (ImageView) view.findViewById(R.id.thumbImage);
            caption = (TextView) view.findViewById(R.id.thumbText);
        }

        void setCaption(String text) {
            caption.setText(text);
            caption.setVisibility(View.VISIBLE);
        }
    }
}
