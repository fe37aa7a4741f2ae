/*
 * Shows a row of colour swatches in a RecyclerView and reports taps to a listener. Each item tints
 * its ImageView with the colour at its position and can draw a ring behind it. The selected index
 * is kept as a string, empty until the first tap or setSelectedIndex call. A tap or
 * setSelectedIndex stores the index and rebinds every item so that only that item shows the
 * selected ring; a tap then passes the position to OnColorSelectedListener.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.R;

import java.util.ArrayList;

public class ColorAdapter2 extends RecyclerView.Adapter<ColorAdapter2.ColorViewHolder> {
    Activity activity;
    OnColorSelectedListener listener;
    /**
     * Empty string means nothing is selected yet, so every item's ring is hidden; otherwise it
     * holds a decimal position that onBindViewHolder parses.
     */
    String selectedIndex = "";
    ArrayList<Integer> colors;

    public ColorAdapter2(Activity activity, ArrayList<Integer> colors, int unused, OnColorSelectedListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    public void onBindViewHolder(ColorViewHolder colorViewHolder, int position) {

        if (selectedIndex.equals("")) {
            colorViewHolder.borderLayout.setVisibility(View.GONE);
        } else {
            colorViewHolder.borderLayout.setVisibility(View.VISIBLE);
            int ringResource = R.drawable.bg_unselected_ring_bg;
            // With selectedIndex "3", item 3 gets the selected ring and every other item gets the
            // unselected ring.
            if (position == Integer.parseInt(selectedIndex)) {
                ringResource = R.drawable.bg_selected_ring_bg;
            }
            colorViewHolder.borderLayout.setBackgroundResource(ringResource);
        }
        colorViewHolder.colorView.setColorFilter(colors.get(position));
        colorViewHolder.colorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedIndex = String.valueOf(position);
                // Rebinding all items is what clears the ring from the previously selected item,
                // because only the new index matches in onBindViewHolder.
                notifyDataSetChanged();
                listener.onColorSelected(position);
            }
        });
    }

    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches item views itself.
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_color, parent, false));
    }

    public void setSelectedIndex(int position) {
        selectedIndex = String.valueOf(position);
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return colors.size();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout borderLayout;
        ImageView colorView;

        public ColorViewHolder(View view) {
            super(view);
            colorView = (ImageView) view.findViewById(R.id.colorLayout);
            borderLayout = (RelativeLayout) view.findViewById(R.id.border);
        }
    }
}
