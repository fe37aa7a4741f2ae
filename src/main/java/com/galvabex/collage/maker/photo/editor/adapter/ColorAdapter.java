/*
 * Adapts ColorAdapter2 for screens that handle taps themselves: the listener handed to the parent
 * does nothing, and setSelectedPosition forwards to the parent's setSelectedIndex.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Background colour swatches. The screen catches taps itself and marks the tapped swatch with
 * setSelectedPosition.
 */
public class ColorAdapter extends ColorAdapter2 {

    public ColorAdapter(Activity activity, ArrayList<Integer> colors) {
        super(activity, colors, 1, new OnColorSelectedListener() {
            public void onColorSelected(int position) {
            }
        });
    }

    public void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }
}
