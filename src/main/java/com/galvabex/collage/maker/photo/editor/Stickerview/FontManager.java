/*
 * Lists the font files in the assets' fonts folder and turns a file name into a Typeface. Each
 * Typeface is cached in a map, so a name is read from the assets only on its first request.
 * FontAdapter asks for a typeface every time it binds a row.
 */
package com.galvabex.collage.maker.photo.editor.Stickerview;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts in assets/fonts, by file name; each typeface is loaded once.
 */
public class FontManager {
    private static final String FONTS = "fonts";
    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontManager(Resources resources) {
        this.assets = resources.getAssets();
    }

    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            // If the listing fails, it is logged and the caller gets an empty list rather than an
            // exception.
            names.addAll(Arrays.asList(assets.list(FONTS)));
        } catch (IOException e) {
            Log.e("FontManager", "list fonts", e);
        }
        return names;
    }

    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, FONTS + "/" + name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
