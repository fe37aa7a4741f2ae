/*
 * The contract ScrollGalleryView calls to fill its thumbnails and pages; a page's spinner is
 * hidden only when load's callback runs.
 */
package com.galvabex.collage.maker.photo.editor.scrollgalleryview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one gallery image: preload fills its thumbnail in the strip, load fills its page.
 * Each calls callback.onComplete when done.
 */
public interface ImageLoader {
    void preload(Context context, ImageView imageView, Callback callback);

    void load(Context context, ImageView imageView, Callback callback);

    interface Callback {
        void onComplete();
    }
}
