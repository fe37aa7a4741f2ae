/*
 * Holds constants and static state shared by the screens, plus small helpers for dialog dismissal,
 * size formatting, ad settings and download URL rewriting. The static fields are plain mutable
 * globals, read and written by whichever screen runs.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.facebook.ads.AdSettings;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.model.StickerData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Keys and values the screens share.
 */
public class AppConstants {
    // Panel visibility values, under the names each screen uses.
    public static final int HIDDEN = View.GONE;
    public static final int sectionGone = View.GONE;
    public static final int SHOWN = View.VISIBLE;
    public static final int sectionVisible = View.VISIBLE;

    // Colour resources of a normal and a selected tool icon.
    public static final int normalTint = R.color.Button_Normal_Color;
    public static final int selectedTint = R.color.Button_Selected_Color;

    // Preferences: the flag is written the first time one of the home screen's tools opens.
    public static final String PREFS_NAME = "photo_collage_prefs";
    public static final String PREF_FLAG_KEY = "tool_opened";
    public static final String PREF_FLAG_VALUE = "yes";

    // Intent extras.
    public static final String imagePathKey = "imagePath";
    public static final String EXTRA_IMAGE_PATHS = "imagePaths";
    // True when the home screen has just shown an ad, so the album skips its own.
    public static final String EXTRA_AD_PENDING = "adPending";

    public static final String SHARE_TEXT = "Made with Photo Collage Maker";

    // The sticker categories, filled at start by MainActivity and read by every screen.
    public static ArrayList<StickerData> cachedItems = new ArrayList<>();
    // The photo a picker chose, read by the editor and the collage's replace.
    public static String selectedImagePath;
    // The bitmap handed to Image_Crop_Activity.
    public static Bitmap cropBitmap;

    public static void dismissDialog(Dialog dialog) {
        // Does nothing for a null dialog or one no longer showing, so it can be called from any
        // teardown path.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Formats a byte count for the details dialogs, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        // Below 1024 the count is printed whole, e.g. 512 gives "512 B".
        if (size < 1024) {
            return size + " B";
        }
        // exp is the whole power of 1024 the size reaches: 5242880 gives 2.
        int exp = (int) (Math.log(size) / Math.log(1024));
        // exp - 1 picks the prefix letter, so exp 2 is M and 5242880 prints "5.0 MB". Locale.US
        // keeps the decimal point a dot.
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Audience Network settings, made before the native ad loads: live ads, not test ads.
     */
    public static void initAdSettings() {
        AdSettings.setTestMode(false);
    }

    /**
     * Returns the URL with its scheme and host replaced by the "server.url" setting when that is
     * set (so a run can point downloads at a local server), else the URL as given.
     */
    public static String downloadUrl(String url) {
        // Read from JVM system properties, not from app preferences.
        String server = System.getProperty("server.url");
        if (server == null) {
            return url;
        }
        // Skips past "://" and finds the first slash after the host. For a URL whose host is
        // followed by /a/b.zip, the kept path is /a/b.zip, which is appended to the server value.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        // A URL with no path after the host maps to the server value alone.
        return server + (path < 0 ? "" : url.substring(path));
    }
}
