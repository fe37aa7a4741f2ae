/*
 * Reuses the colour swatch list for shadows and renames its selection callback.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Shadow colour swatches: a ColorAdapter2 whose taps go to an OnShadowSelectedListener.
 */
public class ShadowAdapter extends ColorAdapter2 {

    /**
     * unused is passed through to ColorAdapter2 as given.
     */
    public ShadowAdapter(Activity activity, ArrayList<Integer> colors, int unused, final OnShadowSelectedListener listener) {
        // Forwards the tapped swatch position unchanged to listener, which is first used when a
        // tap arrives, not here.
        super(activity, colors, unused, new OnColorSelectedListener() {
            public void onColorSelected(int position) {
                listener.onShadowSelected(position);
            }
        });
    }

    public interface OnShadowSelectedListener {
        void onShadowSelected(int position);
    }
}
