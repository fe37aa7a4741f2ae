/*
 * Shows one pattern category's images by reusing GradientAdapter and giving it each absolute path
 * as a File.
 */
package com.galvabex.collage.maker.photo.editor.adapter;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;

/**
 * The patterns of one category, by absolute file path in internal storage; otherwise a
 * GradientAdapter.
 */
public class PatternAdapter extends GradientAdapter {

    public PatternAdapter(Activity activity, ArrayList<String> paths) {
        super(activity, paths);
    }

    /**
     * Wraps the path string as a File without checking that the file exists.
     */
    Object source(String item) {
        return new File(item);
    }
}
