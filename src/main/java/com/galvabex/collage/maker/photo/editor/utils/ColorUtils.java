/*
 * Builds the app's fixed choice lists in code and manages the sticker and pattern image folders.
 * Each list builder returns a new list per call. Screens act on list positions, so the order of
 * entries is part of the contract with getFilter and the collage screen. copyStickerAssets and
 * copyPatternAssets walk assets/stickers and assets/patterns and copy every file to the same
 * relative path under getFilesDir(). getStickerPaths and getPatternPaths then list one category
 * folder there as sorted absolute paths.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.model.Background;
import com.galvabex.collage.maker.photo.editor.model.BubbleText;
import com.galvabex.collage.maker.photo.editor.model.Collage;
import com.galvabex.collage.maker.photo.editor.model.Crop;
import com.galvabex.collage.maker.photo.editor.model.Filtereffect;
import com.galvabex.collage.maker.photo.editor.model.Ratio;
import com.galvabex.collage.maker.photo.editor.model.StickerData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaToneFilter;

/**
 * The app's lists (crops, ratios, backgrounds, collages, filters, bubbles, colours, sticker
 * categories) and its asset and storage helpers. Sticker and pattern images live in
 * getFilesDir()/stickers/<dir>/ and getFilesDir()/patterns/<dir>/, copied there from the same
 * folders in assets or unzipped there after a download.
 */
public class ColorUtils {
    /**
     * Shared by the copy and the listing code, so copied files land where the paths are later
     * read.
     */
    private static final String STICKERS = "stickers";
    private static final String PATTERNS = "patterns";

    /**
     * Position 0 is the free crop; the others fix the ratio width:height.
     */
    public static ArrayList<Crop> getCropList() {
        ArrayList<Crop> crops = new ArrayList<>();
        // 0:0 marks the free crop; every other entry gives width first, so 9:16 is taller than
        // wide.
        crops.add(new Crop(R.drawable.ic_crop_free, "Free", 0, 0));
        crops.add(new Crop(R.drawable.ic_ratio_1_1, "1:1", 1, 1));
        crops.add(new Crop(R.drawable.ic_ratio_4_5, "4:5", 4, 5));
        crops.add(new Crop(R.drawable.ic_ratio_5_4, "5:4", 5, 4));
        crops.add(new Crop(R.drawable.ic_ratio_3_4, "3:4", 3, 4));
        crops.add(new Crop(R.drawable.ic_ratio_4_3, "4:3", 4, 3));
        crops.add(new Crop(R.drawable.ic_ratio_9_16, "9:16", 9, 16));
        crops.add(new Crop(R.drawable.ic_ratio_16_9, "16:9", 16, 9));
        return crops;
    }

    /**
     * In the order of Photo_Collage_Grid_Activity.setCanvasRatio's cases.
     */
    public static ArrayList<Ratio> getRatios() {
        ArrayList<Ratio> ratios = new ArrayList<>();
        // Positions 0 to 6; inserting an entry shifts every later case of setCanvasRatio.
        ratios.add(new Ratio(R.drawable.ic_ratio_1_1, "1:1"));
        ratios.add(new Ratio(R.drawable.ic_ratio_4_5, "4:5"));
        ratios.add(new Ratio(R.drawable.ic_ratio_5_4, "5:4"));
        ratios.add(new Ratio(R.drawable.ic_ratio_3_4, "3:4"));
        ratios.add(new Ratio(R.drawable.ic_ratio_4_3, "4:3"));
        ratios.add(new Ratio(R.drawable.ic_ratio_1_2, "1:2"));
        ratios.add(new Ratio(R.drawable.ic_ratio_2_1, "2:1"));
        return ratios;
    }

    /**
     * Colours at 0, gradients at 1, then the pattern categories by folder name.
     */
    public static ArrayList<Background> getBackgrounds() {
        ArrayList<Background> backgrounds = new ArrayList<>();
        // Positions 0 and 1 are the colour and gradient choices, and their titles name no pattern
        // folder.
        backgrounds.add(new Background("Color", R.drawable.bg_thumb_color));
        backgrounds.add(new Background("Gradient", R.drawable.bg_thumb_gradient));
        // From here on, the title is the folder name read by getPatternPaths, e.g. "dots" lists
        // getFilesDir()/patterns/dots.
        backgrounds.add(new Background("dots", R.drawable.bg_thumb_dots));
        backgrounds.add(new Background("ripple", R.drawable.bg_thumb_ripple));
        backgrounds.add(new Background("stripes", R.drawable.bg_thumb_stripes));
        backgrounds.add(new Background("floral", R.drawable.bg_thumb_floral));
        return backgrounds;
    }

    /**
     * The grid layouts for a number of images, the first one being the default.
     */
    public static ArrayList<Collage> getCollages(int imageCount) {
        ArrayList<Collage> collages = new ArrayList<>();
        // A count outside 1 to 9 matches no case and returns an empty list.
        switch (imageCount) {
            case 1:
                // Counts with one entry offer a single layout; counts 2, 3 and 4 offer a type 1
                // and a type 2 grid.
                collages.add(new Collage(R.layout.collage_1_1, 1, R.drawable.collage_thumb_1_1));
                break;
            case 2:
                collages.add(new Collage(R.layout.collage_2_1, 1, R.drawable.collage_thumb_2_1));
                collages.add(new Collage(R.layout.collage_2_2, 2, R.drawable.collage_thumb_2_2));
                break;
            case 3:
                collages.add(new Collage(R.layout.collage_3_1, 1, R.drawable.collage_thumb_3_1));
                collages.add(new Collage(R.layout.collage_3_2, 2, R.drawable.collage_thumb_3_2));
                break;
            case 4:
                collages.add(new Collage(R.layout.collage_4_1, 1, R.drawable.collage_thumb_4_1));
                collages.add(new Collage(R.layout.collage_4_2, 2, R.drawable.collage_thumb_4_2));
                break;
            case 5:
                collages.add(new Collage(R.layout.collage_5_1, 1, R.drawable.collage_thumb_5_1));
                break;
            case 6:
                collages.add(new Collage(R.layout.collage_6_1, 2, R.drawable.collage_thumb_6_1));
                break;
            case 7:
                collages.add(new Collage(R.layout.collage_7_1, 1, R.drawable.collage_thumb_7_1));
                break;
            case 8:
                collages.add(new Collage(R.layout.collage_8_1, 1, R.drawable.collage_thumb_8_1));
                break;
            case 9:
                collages.add(new Collage(R.layout.collage_9_1, 2, R.drawable.collage_thumb_9_1));
                break;
        }
        return collages;
    }

    /**
     * The filter list; a filter's position is the id getFilter takes.
     */
    public static ArrayList<Filtereffect> getFilterEffects() {
        // names and images are parallel arrays of length 11, read together by i. A new filter
        // therefore needs an entry in each array and a case in getFilter at the same position.
        String[] names = {"Original", "Bright", "Dark", "Contrast", "Vivid", "Muted", "Hue", "Mono",
                "Sepia", "Invert", "Retro"};
        int[] images = {R.drawable.filter_thumb_0, R.drawable.filter_thumb_1, R.drawable.filter_thumb_2,
                R.drawable.filter_thumb_3, R.drawable.filter_thumb_4, R.drawable.filter_thumb_5,
                R.drawable.filter_thumb_6, R.drawable.filter_thumb_7, R.drawable.filter_thumb_8,
                R.drawable.filter_thumb_9, R.drawable.filter_thumb_10};
        ArrayList<Filtereffect> filters = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            filters.add(new Filtereffect(names[i], images[i]));
        }
        return filters;
    }

    /**
     * The filter at a position of getFilterEffects; position 0 leaves the image as it is.
     */
    public static GPUImageFilter getFilter(int position, Context context) {
        switch (position) {
            case 1:
                // Positions 1 and 2 are one filter with opposite brightness offsets.
                return new GPUImageBrightnessFilter(0.25f);
            case 2:
                return new GPUImageBrightnessFilter(-0.25f);
            case 3:
                return new GPUImageContrastFilter(1.6f);
            case 4:
                // Positions 4 and 5 raise and lower saturation around the neutral value 1.
                return new GPUImageSaturationFilter(1.8f);
            case 5:
                return new GPUImageSaturationFilter(0.4f);
            case 6:
                return new GPUImageHueFilter(90f);
            case 7:
                return new GPUImageGrayscaleFilter();
            case 8:
                return new GPUImageSepiaToneFilter();
            case 9:
                return new GPUImageColorInvertFilter();
            case 10:
                // The group runs its filters in list order: sepia first, then contrast 1.3.
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(
                        new GPUImageSepiaToneFilter(), new GPUImageContrastFilter(1.3f)));
            default:
                // Position 0, and any position without a case such as 11 or -1, gets the plain
                // filter, which leaves the image unchanged.
                return new GPUImageFilter();
        }
    }

    public static ArrayList<BubbleText> getBubbleTexts() {
        ArrayList<BubbleText> bubbles = new ArrayList<>();
        bubbles.add(new BubbleText(R.drawable.bubble_1));
        bubbles.add(new BubbleText(R.drawable.bubble_2));
        bubbles.add(new BubbleText(R.drawable.bubble_3));
        bubbles.add(new BubbleText(R.drawable.bubble_4));
        return bubbles;
    }

    /**
     * Swatch colours; white sits at 19, the collage's default background.
     */
    public static ArrayList<Integer> getColorList() {
        // 21 entries, so positions run 0 to 20; reordering them moves the default white away from
        // 19.
        String[] hex = {"#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3", "#03A9F4",
                "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39", "#FFEB3B", "#FFC107", "#FF9800",
                "#FF5722", "#795548", "#9E9E9E", "#607D8B", "#FFFFFF", "#000000"};
        ArrayList<Integer> colors = new ArrayList<>();
        for (String h : hex) {
            // parseColor gives an opaque ARGB int for these six-digit forms.
            colors.add(Color.parseColor(h));
        }
        return colors;
    }

    /**
     * The sticker categories. The first two are bundled in assets; the others are downloaded.
     */
    public static ArrayList<StickerData> loadCachedItems() {
        ArrayList<StickerData> items = new ArrayList<>();
        // The fourth argument is the folder name under getFilesDir()/stickers/. The description
        // strings are fixed text, not counted from files.
        items.add(new StickerData("Emoji", "4 stickers, 2 KB", R.drawable.sticker_banner_emoji, "emoji", R.drawable.sticker_icon_emoji));
        items.add(new StickerData("Shapes", "4 stickers, 2 KB", R.drawable.sticker_banner_shapes, "shapes", R.drawable.sticker_icon_shapes));
        items.add(new StickerData("Animals", "4 stickers, 2 KB", R.drawable.sticker_banner_animals, "animals", R.drawable.sticker_icon_animals));
        items.add(new StickerData("Party", "4 stickers, 2 KB", R.drawable.sticker_banner_party, "party", R.drawable.sticker_icon_party));
        items.add(new StickerData("Travel", "4 stickers, 2 KB", R.drawable.sticker_banner_travel, "travel", R.drawable.sticker_icon_travel));
        return items;
    }

    /**
     * Names of the files in an assets folder; an unreadable folder gives an empty list.
     */
    public static ArrayList<String> getAssetFileNames(Context context, String folder) {
        ArrayList<String> names = new ArrayList<>();
        try {
            // list gives bare names, not paths, in the order AssetManager returns them.
            names.addAll(Arrays.asList(context.getAssets().list(folder)));
        } catch (IOException e) {
            // The error is logged and swallowed, so callers cannot tell an unreadable folder from
            // an empty one.
            Log.e("ColorUtils", "list " + folder, e);
        }
        return names;
    }

    public static ArrayList<String> getStickerPaths(String dirName, Context context) throws IOException {
        // dirName is joined as given; the getCanonicalFile call in listFiles is what can throw
        // IOException.
        return listFiles(new File(context.getFilesDir(), STICKERS + "/" + dirName));
    }

    public static ArrayList<String> getPatternPaths(String dirName, Context context) throws IOException {
        return listFiles(new File(context.getFilesDir(), PATTERNS + "/" + dirName));
    }

    // Absolute paths of the files in a folder, by name; a missing folder gives an empty list.
    private static ArrayList<String> listFiles(File dir) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null when the path is missing or is not a folder, hence the check.
        File[] files = dir.getCanonicalFile().listFiles();
        if (files != null) {
            // File order compares paths as strings, so "10.png" comes before "2.png".
            Arrays.sort(files);
            for (File file : files) {
                // Sub-folders are skipped; only regular files are listed.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    public static boolean copyStickerAssets(Context context) {
        // Copies every sticker category bundled in assets, and returns false if any file failed.
        return copyAssetFolders(context, STICKERS);
    }

    public static boolean copyPatternAssets(Context context) {
        return copyAssetFolders(context, PATTERNS);
    }

    // Copies assets/<root>/<dir>/<file> to getFilesDir()/<root>/<dir>/<file>; false if that failed.
    private static boolean copyAssetFolders(Context context, String root) {
        try {
            // Files copied before a failure stay in place.
            copyAssetTree(context.getAssets(), root, context.getFilesDir());
            return true;
        } catch (IOException e) {
            Log.e("ColorUtils", "copy " + root, e);
            return false;
        }
    }

    // An asset path that lists nothing is a file. (Robolectric lists "dir/file" names one level
    // up, so the tree is walked by listing each path rather than by a fixed depth.)
    private static void copyAssetTree(AssetManager assets, String path, File filesDir) throws IOException {
        // For "stickers" this lists the category folders, for "stickers/emoji" their files, and
        // for "stickers/emoji/1.png" nothing.
        String[] names = assets.list(path);
        if (names.length > 0) {
            for (String name : names) {
                // Recurses with the joined path, so any folder depth is walked.
                copyAssetTree(assets, path + "/" + name, filesDir);
            }
            return;
        }
        // The asset path is reused as the relative target, e.g. filesDir/stickers/emoji/1.png.
        File target = new File(filesDir, path);
        // Creates the category folder on first use, since FileOutputStream cannot create it.
        target.getParentFile().mkdirs();
        InputStream in = assets.open(path);
        // An existing file is overwritten, so copying again refreshes the files.
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end. n can be smaller than the buffer, so only n bytes are
        // written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active.
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected network counts, not one still connecting.
        return info != null && info.isConnected();
    }
}
