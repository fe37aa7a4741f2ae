/*
 * Builds one row per font name, drawing the row's sample text in the typeface FontManager loads
 * for that name, so each font file is read only once however often rows are rebound. The row at
 * selectedIndex is coloured with the selected colour and every other row is white.
 * setSelectedIndex moves the mark and rebinds the rows.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.Stickerview.FontManager;

import java.util.List;

/**
 * The fonts of assets/fonts, each as a sample written in it. The fragment catches taps and marks
 * the chosen font with setSelectedIndex.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    Activity activity;
    List<String> fontNames;
    FontManager fontManager;
    /**
     * -1 matches no row, so nothing is marked until a font is chosen.
     */
    int selectedIndex = -1;

    public FontAdapter(Activity activity, List<String> fontNames, FontManager fontManager) {
        this.activity = activity;
        this.fontNames = fontNames;
        this.fontManager = fontManager;
    }

    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_font, parent, false));
    }

    public void onBindViewHolder(FontViewHolder holder, int position) {
        // The sample text comes from the row layout; only the typeface and colour change from row
        // to row.
        holder.fontText.setTypeface(fontManager.getTypeface(fontNames.get(position)));
        holder.fontText.setTextColor(ContextCompat.getColor(activity, position == selectedIndex ? R.color.Button_Selected_Color : R.color.white));
    }

    public int getItemCount() {
        return fontNames.size();
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        // Rebinds every row because both the old and the new marked rows must redraw.
        notifyDataSetChanged();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        TextView fontText;

        public FontViewHolder(View view) {
            super(view);
            fontText = (TextView) view.findViewById(R.id.fontText);
        }
    }
}
