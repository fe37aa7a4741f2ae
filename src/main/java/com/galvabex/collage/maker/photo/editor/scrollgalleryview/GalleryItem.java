/*
 * Wraps the ImageLoader that one gallery image is fetched with; create is the only way to build an
 * item.
 */
package com.galvabex.collage.maker.photo.editor.scrollgalleryview;

/**
 * One image of a ScrollGalleryView, loaded by its ImageLoader.
 */
public class GalleryItem {
    private final ImageLoader loader;

    private GalleryItem(ImageLoader loader) {
        this.loader = loader;
    }

    public static GalleryItem create(ImageLoader loader) {
        return new GalleryItem(loader);
    }

    public ImageLoader getLoader() {
        return loader;
    }
}
