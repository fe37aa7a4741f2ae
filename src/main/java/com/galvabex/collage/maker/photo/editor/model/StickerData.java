/*
 * Immutable record of one sticker category, built by loadCachedItems and kept in
 * AppConstants.cachedItems.
 */
package com.galvabex.collage.maker.photo.editor.model;

/**
 * One sticker category: its name, a short description (count and size), the banner and icon
 * drawables, and the folder its images live in under getFilesDir()/stickers/.
 */
public class StickerData {
    private String stickerName;
    /**
     * Fixed display text; nothing here counts the folder's files to produce it.
     */
    private String stickerDescription;
    private int stickerBanner;
    /**
     * Joined to getFilesDir()/stickers/ by getStickerPaths to find the images, so it must match
     * the asset or download folder name exactly, e.g. "emoji".
     */
    private String stickerDirectoryName;
    private int stickerIcon;

    public StickerData(String stickerName, String stickerDescription, int stickerBanner,
                       String stickerDirectoryName, int stickerIcon) {
        this.stickerName = stickerName;
        this.stickerDescription = stickerDescription;
        this.stickerBanner = stickerBanner;
        this.stickerDirectoryName = stickerDirectoryName;
        this.stickerIcon = stickerIcon;
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getStickerDescription() {
        return stickerDescription;
    }

    public int getStickerBanner() {
        return stickerBanner;
    }

    public String getStickerDirectoryName() {
        return stickerDirectoryName;
    }

    public int getStickerIcon() {
        return stickerIcon;
    }
}
