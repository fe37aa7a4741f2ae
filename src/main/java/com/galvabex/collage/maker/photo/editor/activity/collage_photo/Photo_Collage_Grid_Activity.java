/*
 * Builds and edits a photo collage from the image paths passed in the launching Intent. onCreate
 * wires the views, LoadImagesTask decodes each photo on a worker thread, and its main-thread
 * completion inflates the first grid template and fills one cell per photo. Per-cell state is held
 * in parallel structures: imagePaths, bitmaps, cellImages and their tags, which drag swaps,
 * replacements, rotations, flips and crops update together, while selectedIndex names the cell
 * that quick-panel actions and activity results act on. Bottom tabs open strips for templates,
 * spacing, radius and padding, backgrounds, sticker packs, text stickers and canvas ratios, and
 * background and adjust values are kept in fields so a template switch reapplies them. Missing
 * pattern packs are downloaded as a zip and extracted by two chained background tasks, and saving
 * captures the canvas, scales it, writes it and opens the share screen either directly or after an
 * interstitial ad closes.
 */
package com.galvabex.collage.maker.photo.editor.activity.collage_photo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.Stickerview.DrawableSticker;
import com.galvabex.collage.maker.photo.editor.Stickerview.Sticker;
import com.galvabex.collage.maker.photo.editor.Stickerview.StickerView;
import com.galvabex.collage.maker.photo.editor.Stickerview.TextSticker;
import com.galvabex.collage.maker.photo.editor.activity.Image_Crop_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Photo_Share_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Sticker_Download_From_Server_Activity;
import com.galvabex.collage.maker.photo.editor.adapter.BackgroundAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.CollageAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.ColorAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.FilterAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.GradientAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.PatternAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.RatioAdapter;
import com.galvabex.collage.maker.photo.editor.fragment.TextEditFragment;
import com.galvabex.collage.maker.photo.editor.pager.StickerPagerAdapter;
import com.galvabex.collage.maker.photo.editor.model.Background;
import com.galvabex.collage.maker.photo.editor.model.Collage;
import com.galvabex.collage.maker.photo.editor.model.Filtereffect;
import com.galvabex.collage.maker.photo.editor.model.Ratio;
import com.galvabex.collage.maker.photo.editor.model.StickerData;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.BitmapUtils;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.galvabex.collage.maker.photo.editor.utils.CustomViewPager1;
import com.galvabex.collage.maker.photo.editor.utils.DragShadow;
import com.galvabex.collage.maker.photo.editor.utils.PorterShapeImageView;
import com.galvabex.collage.maker.photo.editor.utils.RecyclerItemClickListener;
import com.galvabex.collage.maker.photo.editor.utils.RoundedCornerLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.bumptech.glide.Glide;

import dmax.dialog.SpotsDialog;

import id.zelory.compressor.Compressor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import me.relex.circleindicator.CircleIndicator;

/**
 * The activity is its own click, seek-bar, collage-template and filter listener, so onClick,
 * onProgressChanged, onCollageLayoutSelected and onFilterSelected all work on the fields declared
 * at the end of the class. onTouch returns false, so registering the activity as a touch listener
 * would never consume an event.
 */
public class Photo_Collage_Grid_Activity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, CollageAdapter.OnCollageSelectedListener, FilterAdapter.OnFilterSelectedListener {

    // Shows or hides the bottom panels; each argument is a View visibility value
    private void setPanelsVisibility(int collage, int adjust, int filter, int stickers, int textPanel, int background, int ratio) {
        // Argument order is collage, adjust, filter, sticker list, text panel, background, ratio.
        // Every caller depends on this order, even though statusTextLayout is applied last.
        collageRecycler.setVisibility(collage);
        adjustLayout.setVisibility(adjust);
        filterRecycler.setVisibility(filter);
        stickerRecycler.setVisibility(stickers);
        backgroundPanel.setVisibility(background);
        ratioRecycler.setVisibility(ratio);
        statusTextLayout.setVisibility(textPanel);
    }
    /**
     * Scans only the first imageCount entries and returns the first index whose path equals the
     * argument, so with the same photo chosen twice the earlier slot wins, and a path that is not
     * found yields 0. The drop handler relies on cell tags holding exactly these strings.
     */
    private int indexOfImagePath(String path) {
        for (int i = 0; i < imageCount; i++) {
            if (imagePaths.get(i).equals(path)) return i;
        }
        return 0;
    }

    /**
     * Runs on the worker thread of LoadImagesTask. A null path or a file that can't be read or
     * decoded skips that entry, which leaves bitmaps shorter than imageCount; LoadImagesTask then
     * closes the screen.
     */
    private void loadImageBitmaps() {
        // Built here on the worker thread before any bitmap is decoded; onFilterSelected reuses
        // this one helper for every filter and swaps its filter each time.
        gpuImageHelper = new GPUImage(activity);
        // Entries are appended rather than set, so bitmaps lines up index for index with
        // imagePaths only when every image decodes, which is the condition
        // LoadImagesTask.onPostExecute checks before it builds the grid.
        bitmaps = new ArrayList<>(imageCount);
        for (int index = 0; index < imageCount; index++) {
            try {
                if (imagePaths.get(index) != null) {
                    // A new Compressor per image, set to JPEG at quality 0; compressToBitmap reads
                    // the file and returns the bitmap that becomes this cell's unfiltered source.
                    // Any exception is logged to Crashlytics and that image is left out.
                    Compressor compressor = new Compressor(this);
                    compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    compressor.setQuality(0);
                    bitmaps.add(compressor.compressToBitmap(new File(imagePaths.get(index))));
                }
            } catch (Exception e) { e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage()); }
        }
    }

    /**
     * Requests one interstitial ad for the placement id in resources. On failure the field stays
     * null, which makes saveCollage and onBackPressed navigate directly instead of waiting for an
     * ad. On success a content callback is installed whose dismissal handler does the navigation:
     * it opens the share screen when saveCollage set shareAfterAd, and otherwise finishes the
     * activity, which is what the back-press path expects.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.collage_photo_save_interstitial_placement), adRequest, new InterstitialAdLoadCallback() {
            @Override public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) { Log.i("TAG", loadAdError.getMessage()); interstitialAd = null; }
            @Override public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Clearing the field on dismissal means a loaded ad is shown at most once;
                    // later saves or back presses take the no-ad path.
                    @Override public void onAdDismissedFullScreenContent() { interstitialAd = null; Log.d("TAG","The ad was dismissed.");
                        // shareAfterAd is reset before the share screen starts, so a second
                        // dismissal cannot open it again; the path passed on is the one
                        // saveCollage stored in savedImagePath.
                        try { if(shareAfterAd){shareAfterAd=false;Intent i=new Intent(activity,Photo_Share_Activity.class);i.putExtra(AppConstants.imagePathKey,savedImagePath);startActivity(i);}else{finish();} }catch(Exception e){e.printStackTrace();FirebaseCrashlytics.getInstance().log(e.getMessage());}
                    }
                    // A failed show goes into the dismissal handler, so the user still reaches the
                    // share screen or leaves the editor when the ad cannot appear.
                    @Override public void onAdFailedToShowFullScreenContent(AdError adError) { Log.d("TAG","The ad failed to show."); onAdDismissedFullScreenContent(); }
                    @Override public void onAdShowedFullScreenContent() { Log.d("TAG","The ad was shown."); }
                });
            }
        });
    }

    /**
     * Asks the picker for a single image under request code 257. The picked path is not read from
     * the result Intent: onActivityResult takes it from AppConstants.selectedImagePath and writes
     * it into the cell at selectedIndex, which showImageEditBar set before the replace button
     * could call here.
     */
    private void openImageSelector() {
        Intent i = new Intent(activity, ImageSelectForCollageActivity.class);
        i.putExtra("noOfImage","1");
        startActivityForResult(i, 257);
    }

    /**
     * Spacing is the padding of mainFrame, the container that holds every cell, so it insets the
     * whole grid from the canvas edges. The value is stored in cellSpacing first so
     * buildCollageGrid can reapply it to a newly inflated template; before the first grid exists
     * mainFrame is null and only the field changes.
     */
    private void setGridSpacing(int spacing) {
        cellSpacing = spacing;
        try { if (mainFrame != null) mainFrame.setPadding(spacing,spacing,spacing,spacing); }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Needs layoutResId and layoutType to be set and bitmaps to hold imageCount entries. It
     * inflates the template into mainViewLayout without clearing it, which is why
     * onCollageLayoutSelected removes all views first. Cells are found through the nine-entry id
     * arrays, so imageCount can be at most nine and the template must contain the first imageCount
     * ids of each array.
     */
    private void buildCollageGrid() {
        gridRoot = getLayoutInflater().inflate(layoutResId, mainViewLayout, false);
        mainViewLayout.addView(gridRoot);
        mainFrame = gridRoot.findViewById(R.id.mainFrame);
        
        // All per-cell arrays are reallocated on each build, so references to the views of a
        // previous template are dropped with them.
        cellFlipStates = new int[imageCount];
        cellImages = new PorterShapeImageView[imageCount];
        cellCornerLayouts = new RoundedCornerLayout[imageCount];
        for (int i = 0; i < imageCount; i++) {
            cellFlipStates[i] = 0;
            // Entry i of cellAddIds and of frameIds names the same cell, so cellImages[i] and
            // cellCornerLayouts[i] belong together.
            cellImages[i] = gridRoot.findViewById(cellAddIds[i]);
            cellCornerLayouts[i] = gridRoot.findViewById(frameIds[i]);
            // The stored corner radius is applied at build time so a template switch keeps the
            // radius chosen on the seek bar.
            cellCornerLayouts[i].setCornerRadius(cellCornerRadius);
            cellCornerLayouts[i].setBackgroundColor(Color.TRANSPARENT);
        }
        for (int i = 0; i < imageCount; i++) {
            // Cell i shows bitmaps[i] and is tagged with imagePaths[i]; drag-and-drop maps tags
            // back to list indices, so each tag must stay equal to its list entry.
            cellImages[i].setImageBitmap(bitmaps.get(i));
            cellImages[i].setTag(imagePaths.get(i));
            // Clicks go to the activity's onClick, which maps image_add1 to image_add9 onto
            // indices 0 to 8 for the quick edit panel.
            cellImages[i].setOnClickListener(this);
        }
        // Type 1 templates place cells in a LinearLayout, so gaps are margins on each corner
        // layout's LinearLayout.LayoutParams; other templates wrap each cell in a RelativeLayout
        // whose padding makes the gap. applyCellMargins and setCellPadding branch the same way and
        // need whichever array this fills.
        if (layoutType == 1) {
            cellLayoutParams = new LinearLayout.LayoutParams[imageCount];
            for (int i = 0; i < imageCount; i++) cellLayoutParams[i] = (LinearLayout.LayoutParams) cellCornerLayouts[i].getLayoutParams();
        } else {
            cellLayouts = new RelativeLayout[imageCount];
            for (int i = 0; i < imageCount; i++) cellLayouts[i] = gridRoot.findViewById(cellLayoutIds[i]);
        }
        // The order sets the final gaps: applyCellMargins writes cellMargin (6), then
        // setCellPadding overwrites the same margins or paddings with cellPadding, so a user who
        // set the padding bar to 20 still sees 20 after a template switch. Spacing is separate
        // because it pads mainFrame.
        setupImageDragListeners();
        applyCellMargins();
        setGridSpacing(cellSpacing);
        setCellPadding(cellPadding);
    }

    /**
     * Writes the fixed cellMargin onto every cell, as margins for type 1 templates and as
     * RelativeLayout padding otherwise. setLayoutParams is called again because editing the params
     * object alone does not request a new layout.
     */
    private void applyCellMargins() {
        if (layoutType == 1) {
            for (int i = 0; i < imageCount; i++) {
                cellLayoutParams[i].setMargins(cellMargin,cellMargin,cellMargin,cellMargin);
                cellCornerLayouts[i].setLayoutParams(cellLayoutParams[i]);
            }
        } else {
            for (int i = 0; i < imageCount; i++) cellLayouts[i].setPadding(cellMargin,cellMargin,cellMargin,cellMargin);
        }
    }

    /**
     * Static, so callers need no activity instance; it goes through the static stickerCanvas that
     * initViews assigns, so it works only after an activity of this class has run initViews and
     * targets the most recent one.
     */
    public static void addDrawableSticker(Drawable drawable) {
        stickerCanvas.addSticker(new DrawableSticker(drawable));
    }

    /**
     * A pack with no local files, or whose folder can't be read, shows the download layout instead
     * of the pager.
     */
    private void loadStickerPack(int idx) {
        // Remembering the pack index lets the download button pass it on and lets the 259 result
        // reload the same pack once its files exist.
        selectedStickerPack = idx;
        stickerDirName = AppConstants.cachedItems.get(idx).getStickerDirectoryName();
        // An unreadable folder is treated like an empty one, which sends the user to the download
        // layout below.
        try { stickerPaths = ColorUtils.getStickerPaths(stickerDirName, getApplicationContext()); } catch (IOException e) { stickerPaths = new ArrayList<>(); e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage()); }
        if (stickerPaths.size() > 0) {
            stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerPaths, getResources());
            // Keeps up to four pages on each side of the current page alive.
            stickerPager.setOffscreenPageLimit(4);
            stickerPager.setAdapter(stickerPagerAdapter);
            stickerIndicator.setViewPager(stickerPager);
            // Registering the indicator's observer keeps its dot count in step if the adapter's
            // data changes.
            stickerPagerAdapter.registerDataSetObserver(stickerIndicator.getDataSetObserver());
            downloadLayout.setVisibility(View.GONE);
            // The slide-up animation plays only when the panel was hidden, so picking a second
            // pack while the pager is open swaps pages without replaying it.
            if (stickerLayout.getVisibility() != View.VISIBLE) stickerLayout.startAnimation(slideUpAnim);
            stickerLayout.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            stickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the save button and item-touch listeners on five recyclers. Listeners are added
     * rather than replaced, so this runs once from onCreate, after setupAdapters has created the
     * adapters these callbacks use.
     */
    private void setupRecyclerListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { saveCollage(); }
        });

        // A color pick records backgroundType 0 and the color itself, because
        // onCollageLayoutSelected repaints a freshly inflated mainFrame from these fields rather
        // than from the old view.
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View v, int pos) {
                mainFrame.setBackgroundColor(colorList.get(pos));
                colorAdapter.setSelectedPosition(pos);
                backgroundType = 0;
                backgroundColor = colorList.get(pos);
            }
        }));

        // Gradients are image files in the gradient assets folder, named by the list built in
        // setupAdapters; the decoded drawable is kept in backgroundDrawable with backgroundType 1
        // so a template switch can reapply it.
        gradientRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View v, int pos) {
                backgroundType = 1;
                InputStream is = null;
                try { is = assetManager.open("gradient/" + gradientNames.get(pos)); } catch (IOException e) { e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage()); }
                Bitmap bm = BitmapFactory.decodeStream(is);
                // The stream is closed once the bitmap is decoded; when opening failed it is null
                // and the close is skipped.
                try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
                backgroundDrawable = new BitmapDrawable(getResources(), bm);
                mainFrame.setBackground(backgroundDrawable);
                gradientAdapter.setSelectedPosition(String.valueOf(pos));
                gradientAdapter.notifyDataSetChanged();
            }
        }));

        // Pattern files come from patternPaths, which is filled when a pattern category is chosen
        // in the background recycler. The ripple pack is used at its own size without tiling;
        // every other pack is scaled to a 400x400 tile repeated on both axes, so the tile size on
        // screen does not depend on the file's resolution.
        patternRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View v, int pos) {
                backgroundType = 1;
                Bitmap bm = BitmapFactory.decodeFile(patternPaths.get(pos));
                BitmapDrawable bd;
                if (selectedBackgroundTitle.equals("ripple")) { bd = new BitmapDrawable(bm); }
                else {
                    bm = Bitmap.createScaledBitmap(bm, 400, 400, true);
                    bd = new BitmapDrawable(bm);
                    bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                backgroundDrawable = bd;
                mainFrame.setBackgroundDrawable(bd);
                patternAdapter.setSelectedPosition(String.valueOf(pos));
                patternAdapter.notifyDataSetChanged();
            }
        }));

        // The list position is passed straight to setCanvasRatio, which handles positions 0 to 6;
        // the adapter is then told which item to highlight.
        ratioRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View v, int pos) {
                setCanvasRatio(pos);
                ratioAdapter.setSelectedPosition(pos);
                ratioAdapter.notifyDataSetChanged();
            }
        }));

        // Background categories: position 0 opens the color strip, 1 the gradient strip, and any
        // higher position is a pattern pack. Each branch hides the sibling panels so only one
        // strip shows.
        backgroundRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override public void onItemClick(View v, int pos) {
                if (pos == 0) {
                    gradientBackgroundPanel.setVisibility(View.GONE);
                    patternBackgroundPanel.setVisibility(View.GONE);
                    downloadPatternPanel.setVisibility(View.GONE);
                    colorBackgroundPanel.startAnimation(slideUpAnim);
                    colorBackgroundPanel.setVisibility(View.VISIBLE);
                } else if (pos == 1) {
                    colorBackgroundPanel.setVisibility(View.GONE);
                    patternBackgroundPanel.setVisibility(View.GONE);
                    downloadPatternPanel.setVisibility(View.GONE);
                    gradientBackgroundPanel.startAnimation(slideUpAnim);
                    gradientBackgroundPanel.setVisibility(View.VISIBLE);
                } else {
                    colorBackgroundPanel.setVisibility(View.GONE);
                    gradientBackgroundPanel.setVisibility(View.GONE);
                    // The title is looked up in a fresh ColorUtils.getBackgrounds() list at the
                    // same position, so that list must keep the order of the one given to
                    // backgroundAdapter in setupAdapters. The title names the pack for
                    // getPatternPaths, for the ripple check and for the download task.
                    selectedBackgroundTitle = ((Background) ColorUtils.getBackgrounds().get(pos)).getTitle();
                    // If reading fails, patternPaths keeps the list from the previously opened
                    // pack, and that list decides which panel appears next.
                    try { patternPaths = ColorUtils.getPatternPaths(selectedBackgroundTitle, getApplicationContext()); } catch (IOException e) { e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage()); }
                    // A pack with local files shows the pattern strip with a new adapter; an empty
                    // pack shows the download panel, whose button starts PatternDownloadTask for
                    // this title.
                    if (patternPaths.size() > 0) {
                        downloadPatternPanel.setVisibility(View.GONE);
                        patternBackgroundPanel.startAnimation(slideUpAnim);
                        patternBackgroundPanel.setVisibility(View.VISIBLE);
                        patternAdapter = new PatternAdapter(activity, patternPaths);
                        patternRecycler.setAdapter(patternAdapter);
                    } else {
                        patternBackgroundPanel.setVisibility(View.GONE);
                        downloadPatternPanel.setVisibility(View.VISIBLE);
                    }
                }
                backgroundAdapter.setSelectedPosition(pos);
                backgroundAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Must run after setContentView and before LoadImagesTask starts, because it reads the chosen
     * image paths from the Intent's selectedImgList extra, which must be present, and sets
     * imageCount from its size. It also finds every panel, gives each recycler a horizontal layout
     * manager, hides the panels that tabs open later and wires both download buttons.
     */
    private void initViews() {
        saveButton = findViewById(R.id.btnSave);

        // Screen width in pixels is the base for every canvas size in setCanvasRatio.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        imagePaths = getIntent().getExtras().getStringArrayList("selectedImgList");
        imageCount = imagePaths.size();
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        mainLayout = findViewById(R.id.mainLayout);
        captureLayout = findViewById(R.id.captureLayout);
        mainViewLayout = findViewById(R.id.mainViewLayout);
        // canvasLayoutParams is the capture layout's own params object; setCanvasRatio edits it
        // and sets it back. Starting at width = height = screen width gives the same square that
        // ratio position 0 restores.
        canvasLayoutParams = (LinearLayout.LayoutParams) captureLayout.getLayoutParams();
        canvasLayoutParams.width = screenWidth;
        canvasLayoutParams.height = screenWidth;

        stickerCanvas = findViewById(R.id.stickerView);
        bottomControls = findViewById(R.id.rlControlLayer);
        collageRecycler = findViewById(R.id.rvCollage);
        stickerRecycler = findViewById(R.id.rvStickers);
        filterRecycler = findViewById(R.id.rvFilter);
        colorRecycler = findViewById(R.id.rvColor1);
        gradientRecycler = findViewById(R.id.rvGradient);
        patternRecycler = findViewById(R.id.rvPattern);
        backgroundRecycler = findViewById(R.id.rvBackground);
        ratioRecycler = findViewById(R.id.rvRatio);
        collageLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        stickerLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        colorLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        gradientLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        patternLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        backgroundLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        ratioLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        collageRecycler.setLayoutManager(collageLayoutManager);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        filterRecycler.setLayoutManager(filterLayoutManager);
        colorRecycler.setLayoutManager(colorLayoutManager);
        gradientRecycler.setLayoutManager(gradientLayoutManager);
        patternRecycler.setLayoutManager(patternLayoutManager);
        backgroundRecycler.setLayoutManager(backgroundLayoutManager);
        ratioRecycler.setLayoutManager(ratioLayoutManager);

        backgroundPanel = findViewById(R.id.rlBackgrounds);
        backgroundPanel.setVisibility(View.GONE);
        colorBackgroundPanel = findViewById(R.id.llColorBackground);
        gradientBackgroundPanel = findViewById(R.id.llGradientBackground);
        gradientBackgroundPanel.setVisibility(View.GONE);
        patternBackgroundPanel = findViewById(R.id.llPatternBackground);
        patternBackgroundPanel.setVisibility(View.GONE);
        downloadPatternButton = findViewById(R.id.btnDownloadPattern);
        downloadPatternPanel = findViewById(R.id.downloadPatternLayout);
        downloadPatternPanel.setVisibility(View.GONE);
        adjustLayout = findViewById(R.id.llAdjustLayout);
        spacingButton = findViewById(R.id.llAdjustSpacing);
        radiusButton = findViewById(R.id.llAdjustRadius);
        paddingButton = findViewById(R.id.llAdjustPadding);
        paddingButton.setOnClickListener(this);
        radiusButton.setOnClickListener(this);
        spacingButton.setOnClickListener(this);
        spacingSeekBar = findViewById(R.id.sbSpacing);
        radiusSeekBar = findViewById(R.id.sbRadius);
        paddingSeekBar = findViewById(R.id.sbPadding);
        paddingLabel = findViewById(R.id.txtpadding);
        radiusLabel = findViewById(R.id.txtradius);
        spacingLabel = findViewById(R.id.txtspacing);
        spacingSeekBar.setOnSeekBarChangeListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        paddingSeekBar.setOnSeekBarChangeListener(this);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        stickerDownloadButton = findViewById(R.id.btnDownloadSticker);
        stickerPager = findViewById(R.id.stickerPager);
        stickerIndicator = findViewById(R.id.indicator);
        stickerLayout = findViewById(R.id.stickerLayout);
        downloadLayout = findViewById(R.id.downloadLayout);

        mainLayout.setVisibility(View.VISIBLE);
        // The sticker view starts white and unlocked; saveCollage locks it only around the
        // capture.
        stickerCanvas.setBackgroundColor(Color.WHITE);
        stickerCanvas.setLocked(false);
        stickerCanvas.setConstrained(true);
        // The bottom strips stay hidden until a tab opens them.
        bottomControls.setVisibility(View.GONE);
        stickerLayout.setVisibility(View.GONE);
        statusTextLayout = findViewById(R.id.statustextLayout);
        statusTextLayout.setVisibility(View.GONE);
        ImageView iconDone = findViewById(R.id.icondone);
        textEditText = findViewById(R.id.addTxtEditText);
        quickPanel = findViewById(R.id.quickLayout);

        // Checks the network before opening the download screen for the current pack, passing its
        // folder name and index; a successful return arrives as request 259 and reloads that pack.
        stickerDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ColorUtils.isNetworkAvailable(Photo_Collage_Grid_Activity.this)) {
                    Intent i = new Intent(Photo_Collage_Grid_Activity.this, Sticker_Download_From_Server_Activity.class);
                    i.putExtra("stickerdirectoryname", stickerDirName);
                    i.putExtra("stickerDirectoryposition", selectedStickerPack);
                    startActivityForResult(i, 259);
                } else {
                    Toast.makeText(Photo_Collage_Grid_Activity.this, "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Builds a non-cancelable progress dialog over a visible blur layer and starts
        // PatternDownloadTask for selectedBackgroundTitle. The dialog's views go into activity
        // fields because the task's callbacks update them from outside this listener.
        downloadPatternButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ColorUtils.isNetworkAvailable(Photo_Collage_Grid_Activity.this)) {
                    downloadDialog = new Dialog(activity, R.style.Custom_Dialog);
                    downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    downloadDialog.setContentView(R.layout.layout_progrees1);
                    (downloadDialog.getWindow().getAttributes()).gravity = Gravity.CENTER;
                    downloadDialog.show();
                    blurLayout = activity.findViewById(R.id.blur_layout);
                    blurLayout.setVisibility(View.VISIBLE);
                    Window window = downloadDialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    downloadDialog.setCancelable(false);
                    downloadDialog.setCanceledOnTouchOutside(false);
                    if (!downloadDialog.isShowing()) { downloadDialog.show(); }
                    progressLayout = downloadDialog.findViewById(R.id.llProgress);
                    doneLayout = downloadDialog.findViewById(R.id.llDone);
                    downloadProgressBar = downloadDialog.findViewById(R.id.progressBar);
                    progressText = downloadDialog.findViewById(R.id.txtProgress);
                    cancelText = downloadDialog.findViewById(R.id.txtCancel);
                    doneButton = downloadDialog.findViewById(R.id.txtDone);
                    downloadedText = downloadDialog.findViewById(R.id.txtDownloadedText);
                    // The bar starts indeterminate; the task's onPreExecute switches it to a
                    // percentage bar.
                    downloadProgressBar.setIndeterminate(true);
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            try {
                                // While the copy runs, cancel(true) and cancelDownload together
                                // stop it: the flag ends the copy loop, and the cancelled task's
                                // onCancelled forwards to onPostExecute, which sees the flag
                                // cleared and dismisses the dialog. Once the task has ended,
                                // cancel just closes the dialog and the blur.
                                if (patternTask.isRunning) { patternTask.cancel(true); patternTask.cancelDownload(); }
                                else { AppConstants.dismissDialog(downloadDialog); blurLayout.setVisibility(View.GONE); }
                            } catch (Exception e) { e.printStackTrace(); FirebaseCrashlytics.getInstance().log(e.getMessage()); }
                        }
                    });
                    // Done only closes the dialog; extraction has already been started by the
                    // task's onPostExecute.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            AppConstants.dismissDialog(downloadDialog);
                            blurLayout.setVisibility(View.GONE);
                        }
                    });
                    // A new task per click, because an AsyncTask can be executed only once.
                    patternTask = new PatternDownloadTask();
                    patternTask.execute();
                } else {
                    Toast.makeText(Photo_Collage_Grid_Activity.this, "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills the filter, sticker-pack, background-category, color, gradient and ratio strips. The
     * sticker strip is built on AppConstants.cachedItems, the same list loadStickerPack indexes,
     * so a tapped row's position names its pack. The color adapter starts with position 19
     * highlighted.
     */
    private void setupAdapters() {
        filters = ColorUtils.getFilterEffects();
        filterAdapter = new FilterAdapter(activity, filters);
        filterRecycler.setAdapter(filterAdapter);
        stickerAdapter = new StickerAdapter(activity, AppConstants.cachedItems);
        stickerRecycler.setAdapter(stickerAdapter);
        backgroundAdapter = new BackgroundAdapter(activity, ColorUtils.getBackgrounds());
        backgroundRecycler.setAdapter(backgroundAdapter);
        colorList = ColorUtils.getColorList();
        colorAdapter = new ColorAdapter(activity, colorList);
        colorAdapter.setSelectedPosition(19);
        colorRecycler.setAdapter(colorAdapter);
        // Gradient names come from the gradient assets folder; the click handler reopens each file
        // by the same name.
        gradientNames = ColorUtils.getAssetFileNames(activity, "gradient");
        gradientAdapter = new GradientAdapter(activity, gradientNames);
        gradientRecycler.setAdapter(gradientAdapter);
        // The old list is cleared and then replaced by a new one from ColorUtils.
        ratios.clear();
        ratios = ColorUtils.getRatios();
        ratioAdapter = new RatioAdapter(activity, ratios);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    /**
     * Inflates the text-sticker pager into tabTextSticker: three TextEditFragment pages behind
     * Color, Style and Shadow tabs, with swiping disabled so only tab taps change the page. It
     * also registers the sticker view listener that links a tapped text sticker to
     * selectedSticker, which addTextSticker then edits in place instead of creating a new sticker.
     */
    private void setupTextStickerTabs() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        textEditLayout = findViewById(R.id.textlayoutforedit);
        ViewGroup holder = (ViewGroup) findViewById(R.id.tabTextSticker);
        LayoutInflater.from(Photo_Collage_Grid_Activity.this).inflate(R.layout.viewpager_text_sticker, holder, true);
        textViewPager = (CustomViewPager1) findViewById(R.id.viewPagerTextSticker);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertextsticker);
        textViewPager.setPagingEnabled(false);
        viewPagerTab.setDividerColors(ContextCompat.getColor(activity, R.color.transparent));
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tab = inflater.inflate(R.layout.custom_tab_text_layout, container, false);
                ImageView icon = (ImageView) tab.findViewById(R.id.imgIcon);
                TextView txtTitle = (TextView) tab.findViewById(R.id.tabtext);
                String title;
                switch (position) {
                    case 0: icon.setImageResource(R.drawable.ic_f_color); title = "Color"; break;
                    case 1: icon.setImageResource(R.drawable.ic_f_style); title = "Style"; break;
                    case 2: icon.setImageResource(R.drawable.ic_f_shadow); title = "Shadow"; break;
                    // Only three pages are added below, so any other position throws.
                    default: throw new IllegalStateException("Invalid position: " + position);
                }
                txtTitle.setText(title); return tab;
            }
        });
        FragmentPagerItems adapter = new FragmentPagerItems(activity);
        adapter.add(FragmentPagerItem.of("Fragment_Text", TextEditFragment.class));
        adapter.add(FragmentPagerItem.of("Fragment_Text", TextEditFragment.class));
        adapter.add(FragmentPagerItem.of("Fragment_Text", TextEditFragment.class));
        FragmentPagerItemAdapter adapterWrapper = new FragmentPagerItemAdapter(getSupportFragmentManager(), adapter);
        textViewPager.setAdapter(adapterWrapper);
        viewPagerTab.setViewPager(textViewPager);
        // Opens on page 1, the Style tab.
        textViewPager.setCurrentItem(1, true);
        viewPagerTab.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override public void onTabClicked(int position) {
                // Tapping Style or Shadow passes the input manager and edit text to
                // TextEditFragment.disableEditText; the Color tab leaves the edit text alone.
                if (position == 1 || position == 2) {
                    TextEditFragment.disableEditText(inputMethodManager, textEditText);
                }
            }
        });
        stickerCanvas.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            // Deleting a text sticker clears the selection, so the next addTextSticker call
            // creates a new sticker instead of editing a removed one.
            @Override public void onStickerDeleted(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    selectedSticker = null;
                    stickerCanvas.invalidate();
                }
            }
            @Override public void onStickerAdded(Sticker sticker) {}
            @Override public void onStickerClicked(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    stickerCanvas.selectSticker(sticker);
                    stickerCanvas.invalidate();
                    // The tapped sticker becomes selectedSticker, so the next addTextSticker call
                    // edits it. The shared typeface choice is cleared, which makes a later new
                    // sticker fall back to the edit text's typeface unless one is picked again.
                    selectedSticker = (TextSticker) sticker;
                    TextEditFragment.selectedTypeface = null;
                    // If the filter strip is open, the first tap only closes it; otherwise the
                    // text edit layout opens when hidden, after every bottom strip is hidden.
                    if (filterRecycler.getVisibility() == View.VISIBLE) {
                        filterRecycler.setVisibility(View.GONE);
                    } else if (textEditLayout.getVisibility() == View.GONE) {
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
                        textEditLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override public void onStickerDragFinished(Sticker sticker) {}
            @Override public void onStickerZoomFinished(Sticker sticker) {}
            @Override public void onStickerFlipped(Sticker sticker) {}
        });
    }

    /**
     * The action bar title is blanked and the custom title view shows Collage; the up arrow is
     * handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.txtToolbarTitle)).setText("Collage");
    }

    /**
     * Each argument is the visibility of one seek bar. All three buttons are reset to the normal
     * tint, then the first argument equal to VISIBLE, checked in the order spacing, radius,
     * padding, gets the selected tint, so at most one button is highlighted.
     */
    private void selectAdjustTool(int spacing, int radius, int padding) {
        spacingButton.setColorFilter(getResources().getColor(R.color.Grid_Normal_Color));
        radiusButton.setColorFilter(getResources().getColor(R.color.Grid_Normal_Color));
        paddingButton.setColorFilter(getResources().getColor(R.color.Grid_Normal_Color));
        if (spacing == View.VISIBLE) { spacingButton.setColorFilter(getResources().getColor(R.color.Grid_Selected_Color)); }
        else if (radius == View.VISIBLE) { radiusButton.setColorFilter(getResources().getColor(R.color.Grid_Selected_Color)); }
        else if (padding == View.VISIBLE) { paddingButton.setColorFilter(getResources().getColor(R.color.Grid_Selected_Color)); }
        spacingSeekBar.setVisibility(spacing);
        radiusSeekBar.setVisibility(radius);
        paddingSeekBar.setVisibility(padding);
    }

    /**
     * Shows the adDialog spinner for 1000 ms, then dismisses it and shows the ad; what happens
     * after the ad closes is decided by the callback set in loadInterstitialAd. The delayed
     * runnable reads interstitialAd again at the moment it runs.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd != null) {
                adDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        AppConstants.dismissDialog(adDialog);
                        interstitialAd.show(activity);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Gives every cell a long-press drag and a drop handler that swaps two cells. The dragged view
     * itself is the drag's local state, so the drop handler finds the source cell without a
     * lookup.
     */
    public void setupImageDragListeners() {
        for (int i = 0; i < cellImages.length; i++) {
            cellImages[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The clip data carries no cell information; the drop handler uses only the
                    // local state and the views' tags.
                    ClipData dragData = ClipData.newPlainText("test", "drag:");
                    DragShadow shadow = new DragShadow(v);
                    v.startDrag(dragData, shadow, v, 0);
                    return true;
                }
            });
            cellImages[i].setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    try {
                        PorterShapeImageView drag = (PorterShapeImageView) event.getLocalState();
                        PorterShapeImageView drop = (PorterShapeImageView) v;
                        switch (event.getAction()) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                // A cell returns false for its own drag, so it cannot be the drop
                                // target of the drag it started; every other cell accepts.
                                return drag != drop;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                return true;
                            case DragEvent.ACTION_DRAG_ENDED:
                                // When the drag ends without a successful drop, the dragged cell
                                // is given its current bitmap again, which redraws it.
                                if (!event.getResult()) {
                                    drag.setImageBitmap(((BitmapDrawable) drag.getDrawable()).getBitmap());
                                }
                                return true;
                            case DragEvent.ACTION_DROP:
                                // Swap images, tags and list entries of the two cells
                                String dropPath = drop.getTag().toString();
                                // The tags are swapped first, but the old paths kept in local
                                // variables are used for the index lookups, so the indices are the
                                // list positions of the two images before the swap.
                                String dragPath = drag.getTag().toString();
                                drop.setTag(dragPath);
                                drag.setTag(dropPath);
                                int dropIndex = indexOfImagePath(dropPath);
                                int dragIndex = indexOfImagePath(dragPath);
                                Bitmap dropBitmap = ((BitmapDrawable) drop.getDrawable()).getBitmap();
                                drop.setImageBitmap(((BitmapDrawable) drag.getDrawable()).getBitmap());
                                drag.setImageBitmap(dropBitmap);
                                // bitmaps and imagePaths are swapped together so index i still
                                // pairs a bitmap with its path. Example: dragging cell 2 (c.jpg)
                                // onto cell 0 (a.jpg) leaves c.jpg and its bitmap at 0 and a.jpg
                                // at 2, in both the views and the lists.
                                Collections.swap(bitmaps, dropIndex, dragIndex);
                                Collections.swap(imagePaths, dropIndex, dragIndex);
                                return true;
                            case DragEvent.ACTION_DRAG_ENTERED:
                            case DragEvent.ACTION_DRAG_EXITED:
                                return true;
                            default:
                                return false;
                        }
                    } catch (Exception e) { FirebaseCrashlytics.getInstance().log(e.getMessage()); }
                    return false;
                }
            });
        }
    }

    /**
     * preScale(-1, 1) mirrors left to right. createBitmap with the matrix returns a new bitmap of
     * the same size and leaves the input untouched; a drawable without a bitmap yields null so the
     * caller can skip the update.
     */
    public Bitmap flipDrawableHorizontally(BitmapDrawable drawable){
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null)return null;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * The same mirror for a plain bitmap, used on the unfiltered source kept in bitmaps.
     */
    public Bitmap flipBitmapHorizontally(Bitmap bitmap){
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Flips both what the cell shows, which may carry a filter, and the source in bitmaps, so a
     * filter chosen later runs on the flipped image and keeps the new orientation. selectedIndex
     * must name a cell of the current grid.
     */
    public void flipSelectedHorizontally(){
        if (flipDrawableHorizontally((BitmapDrawable)cellImages[selectedIndex].getDrawable().getCurrent()) != null)
            cellImages[selectedIndex].setImageBitmap(flipDrawableHorizontally((BitmapDrawable)cellImages[selectedIndex].getDrawable().getCurrent()));
        bitmaps.set(selectedIndex, flipBitmapHorizontally(bitmaps.get(selectedIndex)));
    }

    /**
     * preScale(1, -1) mirrors top to bottom; returns null when the drawable holds no bitmap.
     */
    public Bitmap flipDrawableVertically(BitmapDrawable drawable){
        Matrix m = new Matrix();
        m.preScale(1, -1);
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null)return null;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * The same top-to-bottom mirror for a plain bitmap, applied to the source kept in bitmaps.
     */
    public Bitmap flipBitmapVertically(Bitmap bitmap){
        Matrix m = new Matrix();
        m.preScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Mirrors the selected cell top to bottom on screen and in bitmaps, keeping the two in step
     * like the horizontal flip.
     */
    public void flipSelectedVertically(){
        if (flipDrawableHorizontally((BitmapDrawable)cellImages[selectedIndex].getDrawable().getCurrent()) != null)
            cellImages[selectedIndex].setImageBitmap(flipDrawableVertically((BitmapDrawable)cellImages[selectedIndex].getDrawable().getCurrent()));
        bitmaps.set(selectedIndex, flipBitmapVertically(bitmaps.get(selectedIndex)));
    }

    /**
     * Decodes the file at path and stretches it to mainFrame's current size, so mainFrame must
     * already be laid out with a nonzero width and height. The drawable goes into
     * backgroundDrawable, and onActivityResult sets backgroundType 1 before calling, so a template
     * switch reapplies it.
     */
    public void setBackgroundFromFile(String path, int clickedID) {
        File f = new File(path);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
        bm = Bitmap.createScaledBitmap(bm, mainFrame.getWidth(), mainFrame.getHeight(), true);
        backgroundDrawable = new BitmapDrawable(getResources(), bm);
        mainFrame.setBackground(backgroundDrawable);
    }

    /**
     * Its public View parameter matches the shape of a layout onClick handler. Hides the text edit
     * layout and restores the tab indicator's closed color.
     */
    public void OpcityTextLayoutClose(View view) {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
        textEditLayout.setVisibility(View.GONE);
    }

    /**
     * postRotate(90) turns the image a quarter turn clockwise, so the result has width and height
     * swapped, e.g. 400x300 becomes 300x400. Returns null when the drawable has no bitmap.
     */
    public Bitmap rotateDrawable90(BitmapDrawable drawable){
        Matrix m = new Matrix();
        m.postRotate(90);
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null)return null;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /**
     * Stores the value and writes it onto every cell: as margins through the LinearLayout params
     * for type 1 templates, as RelativeLayout padding otherwise. buildCollageGrid must have filled
     * cellLayoutParams or cellLayouts for the current type. The value is in pixels, straight from
     * the seek bar.
     */
    public void setCellPadding(int padding) {
        cellPadding = padding;
        for (int i = 0; i < imageCount; i++) {
            if (layoutType == 1) {
                cellLayoutParams[i].setMargins(padding,padding,padding,padding);
                cellCornerLayouts[i].setLayoutParams(cellLayoutParams[i]);
            } else {
                cellLayouts[i].setPadding(padding,padding,padding,padding);
            }
        }
    }

    /**
     * Resizes the capture area from screenWidth by list position using integer division. With
     * screenWidth 1080: 0 gives 1080x1080, 1 gives 864x1080, 2 gives 1080x864, 3 gives 810x1080, 4
     * gives 1080x810, 5 gives 540x1080 and 6 gives 1080x540. Any other position leaves the size
     * unchanged but still reapplies it.
     */
    public void setCanvasRatio(int ratio) {
        switch (ratio) {
            case 0:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = screenWidth;
                break;
            case 1:
                canvasLayoutParams.width = 4*screenWidth/5;
                canvasLayoutParams.height = screenWidth;
                break;
            case 2:
                canvasLayoutParams.width = screenWidth;
                // The height is derived from the width just stored, which equals screenWidth here.
                canvasLayoutParams.height = 4*canvasLayoutParams.width/5;
                break;
            case 3:
                canvasLayoutParams.width = 3*screenWidth/4;
                canvasLayoutParams.height = screenWidth;
                break;
            case 4:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = 3*canvasLayoutParams.width/4;
                break;
            case 5:
                canvasLayoutParams.width = 1*screenWidth/2;
                canvasLayoutParams.height = screenWidth;
                break;
            case 6:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = 1*canvasLayoutParams.width/2;
                break;
        }
        // Setting the params back is what makes the new size take effect in layout.
        captureLayout.setLayoutParams(canvasLayoutParams);
        captureLayout.invalidate();
    }

    /**
     * Called after a successful pattern download; it extracts the cached zip into the patterns
     * folder. The trailing slash is required because ZipExtractor joins entry names onto the
     * folder as plain strings. getCanonicalPath can throw IOException, which the caller catches.
     */
    public void unzipPatternArchive() throws IOException {
        new UnzipPatternsTask().execute(downloadZipPath, patternDir.getCanonicalPath() + "/");
    }

    /**
     * Its View parameter matches a layout onClick handler. With non-empty text it either updates
     * selectedSticker in place or, when nothing is selected, creates a new TextSticker, adds it
     * and selects it. viewBG is first sized to the edit text's measured size so any background
     * bitmap matches the text box; the edit text must already be measured, because a zero size
     * makes the bitmap calls throw. With empty text only the panel changes at the end happen.
     */
    public void addTextSticker(View view) {
        View editTextBG = findViewById(R.id.viewBG);
        Bitmap bitmap;
        Drawable drawable;

        String sText = textEditText.getText().toString();
        int widthPx = textEditText.getMeasuredWidth();
        int heightPx = textEditText.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editTextBG.getLayoutParams();
        params.height = heightPx;
        params.width = widthPx;
        editTextBG.setLayoutParams(params);
        editTextBG.requestLayout();

        // An empty edit text leaves every sticker unchanged.
        if (!textEditText.getText().toString().equals("")) {
            if (selectedSticker != null) {
                selectedSticker.setText(sText);
                selectedSticker.setTypeface(textEditText.getTypeface());
                selectedSticker.setColor(textEditText.getCurrentTextColor());
                // transparent_background is the default, so with the background switch off an
                // edited sticker loses any background it had.
                drawable = ContextCompat.getDrawable(activity, R.drawable.transparent_background);
                // backgroundType 0 tints stroke_rect using backgroundValue as a color. Any other
                // style treats backgroundValue as a drawable resource id and tiles it.
                if (TextEditFragment.backgroundEnabled) {
                    if (TextEditFragment.backgroundType == 0) {
                        Drawable drawableStroke = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        drawableStroke.setColorFilter(new LightingColorFilter(TextEditFragment.backgroundValue, TextEditFragment.backgroundValue));
                        // A drawable with no intrinsic size reports -1 or 0; 1 is used instead so
                        // createBitmap gets a valid size, and the tiny rendering is then stretched
                        // to the text box.
                        int strokeWidth = drawableStroke.getIntrinsicWidth() > 0 ? drawableStroke.getIntrinsicWidth() : 1;
                        int strokeHeight = drawableStroke.getIntrinsicHeight() > 0 ? drawableStroke.getIntrinsicHeight() : 1;
                        bitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawableStroke.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawableStroke.draw(canvas);
                        // Scaled to the measured text box, e.g. 480x120 when the edit text
                        // measures 480x120.
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
                        drawable = new BitmapDrawable(getResources(), resizedBitmap);
                        // Opacity is a percentage mapped to 0-255 alpha: 50 gives round(127.5) =
                        // 128 and 100 gives 255.
                        drawable.setAlpha(Math.round((TextEditFragment.backgroundOpacity / 100f) * 255));
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), TextEditFragment.backgroundValue);
                        BitmapDrawable tiledDrawable = new BitmapDrawable(getResources(), bitmap);
                        tiledDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        // A tiled pattern is rendered by making it viewBG's background and drawing
                        // the view into a bitmap of the text box's size; layout is called with the
                        // view's current bounds right before drawing.
                        editTextBG.setBackgroundDrawable(tiledDrawable);
                        bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        editTextBG.layout(editTextBG.getLeft(), editTextBG.getTop(), editTextBG.getRight(), editTextBG.getBottom());
                        editTextBG.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), bitmap);
                        drawable.setAlpha(Math.round((TextEditFragment.backgroundOpacity / 100f) * 255));
                    }
                }
                selectedSticker.setDrawable(drawable);
                selectedSticker.setShadowLayer(TextEditFragment.shadowRadius, TextEditFragment.shadowDx, TextEditFragment.shadowDy, TextEditFragment.shadowColor);
                // An edited sticker takes its alpha from the edit text's paint, while a new
                // sticker takes it from the opacity percentage instead.
                selectedSticker.setAlpha(textEditText.getPaint().getAlpha());
                // Refits the text after its text, typeface and drawable changed.
                selectedSticker.fitTextToBounds();
            } else {
                // The new-sticker path builds the same background as above, with the alpha set
                // once after either branch.
                drawable = ContextCompat.getDrawable(activity, R.drawable.transparent_background);
                if (TextEditFragment.backgroundEnabled) {
                    if (TextEditFragment.backgroundType == 0) {
                        Drawable drawableStroke = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        drawableStroke.setColorFilter(new LightingColorFilter(TextEditFragment.backgroundValue, TextEditFragment.backgroundValue));
                        int strokeWidth = drawableStroke.getIntrinsicWidth() > 0 ? drawableStroke.getIntrinsicWidth() : 1;
                        int strokeHeight = drawableStroke.getIntrinsicHeight() > 0 ? drawableStroke.getIntrinsicHeight() : 1;
                        bitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawableStroke.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawableStroke.draw(canvas);
                        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx, heightPx, true);
                        drawable = new BitmapDrawable(getResources(), resizedBitmap);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), TextEditFragment.backgroundValue);
                        BitmapDrawable tiledDrawable = new BitmapDrawable(getResources(), bitmap);
                        tiledDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        editTextBG.setBackgroundDrawable(tiledDrawable);
                        bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        editTextBG.layout(editTextBG.getLeft(), editTextBG.getTop(), editTextBG.getRight(), editTextBG.getBottom());
                        editTextBG.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), bitmap);
                    }
                    drawable.setAlpha(Math.round((TextEditFragment.backgroundOpacity / 100f) * 255));
                }
                // The sticker gets its drawable and text and is fitted before being added;
                // typeface, shadow, color and alpha are set after adding, and the invalidate below
                // redraws it with all of them.
                createdSticker = new TextSticker(activity);
                createdSticker.setDrawable(drawable);
                createdSticker.setText(sText);
                createdSticker.fitTextToBounds();
                stickerCanvas.addSticker(createdSticker);
                // The new sticker becomes selectedSticker, so pressing add again edits it rather
                // than creating another one.
                selectedSticker = createdSticker;
                // A typeface picked in the text fragment wins; otherwise the edit text's own
                // typeface is used.
                if (TextEditFragment.selectedTypeface != null) {
                    selectedSticker.setTypeface(TextEditFragment.selectedTypeface);
                } else {
                    selectedSticker.setTypeface(textEditText.getTypeface());
                }
                selectedSticker.setShadowLayer(TextEditFragment.shadowRadius, TextEditFragment.shadowDx, TextEditFragment.shadowDy, TextEditFragment.shadowColor);
                // textColorType 0 uses the chosen color; any other mode takes the edit text's hint
                // color.
                if (TextEditFragment.textColorType == 0) {
                    selectedSticker.setColor(TextEditFragment.textColor);
                } else {
                    selectedSticker.setColor(textEditText.getCurrentHintTextColor());
                }
                // The same percentage mapping as the background alpha, e.g. opacity 80 gives
                // round(204.0) = 204.
                selectedSticker.setAlpha(Math.round((TextEditFragment.opacity / 100f) * 255));
            }
            stickerCanvas.invalidate();
            StickerView.textStickerEdited = true;
            // viewBG returns to wrap-content so the fixed size set for rendering does not stay on
            // it.
            editTextBG.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            editTextBG.requestLayout();
        }
        // Runs for empty text too: the edit text is passed to disableEditText, the text input
        // panel closes and the text edit layout opens.
        TextEditFragment.disableEditText(inputMethodManager, textEditText);
        if (statusTextLayout.getVisibility() == View.VISIBLE) {
            statusTextLayout.setVisibility(View.GONE);
        }
        if (textEditLayout.getVisibility() == View.GONE) {
            textEditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the grid for the template at position, first removing the old grid because
     * buildCollageGrid only adds. Background state lives in backgroundType, backgroundDrawable and
     * backgroundColor rather than in the views, so it is copied onto the new mainFrame; radius and
     * padding come from their stored fields.
     */
    @Override
    public void onCollageLayoutSelected(int position) {
        mainViewLayout.removeAllViews();
        layoutResId = collages.get(position).getLayout();
        layoutType = collages.get(position).getType();
        buildCollageGrid();
        if (backgroundType == 1) { mainFrame.setBackgroundDrawable(backgroundDrawable); }
        else { mainFrame.setBackgroundColor(backgroundColor); }
        for (int i=0;i<imageCount;i++) {
            cellCornerLayouts[i].setCornerRadius(cellCornerRadius);
            cellCornerLayouts[i].invalidate();
        }
        setCellPadding(cellPadding);
    }

    /**
     * The filter always runs on bitmaps[selectedIndex], the unfiltered source, and only the cell's
     * display gets the result. Filters therefore replace each other instead of stacking: choosing
     * filter A and then filter B shows B applied to the source, with no trace of A.
     */
    @Override
    public void onFilterSelected(int position) {
        gpuImageHelper.setFilter(ColorUtils.getFilter(position, activity));
        cellImages[selectedIndex].setImageBitmap(gpuImageHelper.getBitmapWithFilterApplied(bitmaps.get(selectedIndex)));
    }

    /**
     * Opens the quick edit panel for cell index and hides every bottom strip. selectedIndex is set
     * before the listeners are attached and each listener reads it when clicked;
     * setOnClickListener replaces the previous handlers, so one set is active however often cells
     * are tapped.
     */
    public void showImageEditBar(View v, int index) {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.footer_color));
        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
        bottomControls.setVisibility(View.GONE);
        selectedIndex = index;
        quickPanel.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        // The slide is shortened to 30 ms.
        anim.setDuration(30);
        quickPanel.setAnimation(anim);
        quickPanel.animate();
        anim.start();
        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.imgcancel), replaceLayout = (LinearLayout) findViewById(R.id.imgreplace),
                filterLayout = (LinearLayout) findViewById(R.id.imgfilter), rotateLayout = (LinearLayout) findViewById(R.id.imgrotate),
                flipHLayout = (LinearLayout) findViewById(R.id.imgflipH), flipVLayout = (LinearLayout) findViewById(R.id.imgFlipV),
                cropLayout = (LinearLayout) findViewById(R.id.imgcrop);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action first closes the filter strip if it is open; cancel then slides the
                // quick panel away.
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.setVisibility(View.GONE);
                }
                quickPanel.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                anim.setDuration(30);
                quickPanel.setAnimation(anim);
                quickPanel.animate();
                anim.start();
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bottom controls with only the filter strip shown; opening also hides
                // the sticker pager and its download layout.
                if (bottomControls.getVisibility() != View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.startAnimation(slideUpAnim);
                    bottomControls.setVisibility(View.VISIBLE);
                    stickerLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                } else {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.startAnimation(slideDownAnim);
                    bottomControls.setVisibility(View.GONE);
                }
            }
        });
        replaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.setVisibility(View.GONE);
                }
                // The picker's result comes back as request 257 and is applied at selectedIndex.
                openImageSelector();
                quickPanel.setVisibility(View.GONE);
            }
        });
        rotateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.setVisibility(View.GONE);
                }
                // The shown drawable, which may carry a filter, and the source in bitmaps are
                // rotated separately, so later filters keep the rotation.
                Drawable drawable = cellImages[selectedIndex].getDrawable();
                if (rotateDrawable90((BitmapDrawable) drawable.getCurrent()) != null)
                    cellImages[selectedIndex].setImageBitmap(rotateDrawable90((BitmapDrawable) drawable.getCurrent()));
                bitmaps.set(selectedIndex, BitmapUtils.rotateBitmap(bitmaps.get(selectedIndex)));
            }
        });
        flipHLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.setVisibility(View.GONE);
                }
                flipSelectedHorizontally();
            }
        });
        flipVLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.setVisibility(View.GONE);
                }
                flipSelectedVertically();
            }
        });
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.setVisibility(View.GONE);
                }
                // The shown bitmap goes to the crop screen through the static
                // AppConstants.cropBitmap, and the result comes back through
                // Image_Crop_Activity.croppedBitmap under request 260. Because the shown bitmap
                // may already carry a filter, the cropped result stored in bitmaps keeps that
                // filter, and a later filter is applied on top of it.
                AppConstants.cropBitmap = ((BitmapDrawable) cellImages[selectedIndex].getDrawable().getCurrent()).getBitmap();
                Intent i = new Intent(getApplicationContext(), Image_Crop_Activity.class);
                startActivityForResult(i, 260);
            }
        });
    }

    /**
     * Setting saveRequested first means a later back press with no panel open skips the discard
     * dialog. The sticker view is locked only if it is not already, and unlocked once the file is
     * written and navigation has started.
     */
    public void saveCollage() {
        saveRequested = true;
        try {
            if (!stickerCanvas.isLocked()) {
                stickerCanvas.setLocked(true);
            }
            // The drawing cache renders captureLayout at its current on-screen size into a bitmap.
            captureLayout.setDrawingCacheEnabled(true);
            Bitmap capture = captureLayout.getDrawingCache();
            float aspect = (float) capture.getWidth()/capture.getHeight();
            // Captures narrower than 1000 px are scaled up before saving
            int width = 1000;
            int height;
            // Worked sizes: a 720x900 capture has aspect 0.8 and takes the next branch, giving
            // 800x1000. A 720x720 capture takes the last branch and becomes 1000x1000, and a
            // 900x600 one becomes 1000x600. Captures 1000 px wide or more keep their size.
            if (capture.getWidth() >= 1000) {
                // Captures at least 1000 px wide keep their own size, so the scale below is 1.
                width = capture.getWidth();
                height = capture.getHeight();
            } else if (capture.getWidth() < capture.getHeight()) {
                // Here the height, not the width, is pinned to 1000. So a capture under 1000 px
                // wide but taller than 1000 px ends up smaller: 900x1200 (aspect 0.75) becomes
                // 750x1000.
                width = Math.round(1000 * aspect);
                height = 1000;
            } else {
                // Landscape and square captures under 1000 px pin the width at 1000 and derive the
                // height, e.g. 900x600 has aspect 1.5 and gives round(666.67) = 667, so it is
                // saved as 1000x667.
                height = Math.round(1000 / aspect);
            }
            Matrix m = new Matrix();
            // Scale factors per axis; for 720x900 to 800x1000 both are about 1.111, so proportions
            // hold up to rounding.
            m.postScale((float) width / capture.getWidth(), (float) height / capture.getHeight());
            Bitmap scaled = Bitmap.createBitmap(capture,0,0, capture.getWidth(), capture.getHeight(), m, true);
            // The path is stored in savedImagePath because the share screen may be opened later by
            // the ad's dismissal callback rather than here.
            savedImagePath = BitmapUtils.saveBitmap(activity, scaled, getResources().getString(R.string.save_image_name_1));

            // With an ad loaded, navigation is left to the ad callback, which opens the share
            // screen because shareAfterAd is set.
            if (interstitialAd != null) {
                shareAfterAd = true;
                showInterstitialAd();
            } else {
                try {
                    Intent i = new Intent(activity, Photo_Share_Activity.class);
                    i.putExtra(AppConstants.imagePathKey, savedImagePath);
                    startActivity(i);
                    Toast.makeText(activity, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
            }
            if (stickerCanvas.isLocked()) {
                stickerCanvas.setLocked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Any result other than RESULT_OK returns before anything else, including the super call.
     * Request codes: 257 replaces a cell's photo, 258 sets a background image from a file, 259
     * means a sticker pack was downloaded, 260 returns a crop. Each one that changes a cell acts
     * on selectedIndex.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 257:
                try {
                    Compressor compressor = new Compressor(this);
                    compressor.setQuality(0);
                    // The new photo path is read from the static AppConstants.selectedImagePath
                    // and compressed at quality 0 like the initial load.
                    Bitmap fromFile = compressor.compressToBitmap(new File(AppConstants.selectedImagePath));
                    // Path, shown bitmap, tag and source bitmap are all replaced at selectedIndex,
                    // keeping imagePaths, tags and bitmaps aligned for drag swaps and later
                    // filters; the flip state returns to 0.
                    imagePaths.set(selectedIndex, AppConstants.selectedImagePath);
                    cellImages[selectedIndex].setImageBitmap(fromFile);
                    cellFlipStates[selectedIndex] = 0;
                    cellImages[selectedIndex].setTag(imagePaths.get(selectedIndex));
                    bitmaps.set(selectedIndex, fromFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }
                break;
            case 258:
                // The image path comes from the bgclickname extra, and backgroundType 1 keeps that
                // image across template switches.
                String path = data.getStringExtra("bgclickname");
                int pos = data.getIntExtra("bgClickId", 0) - 1;
                backgroundType = 1;
                setBackgroundFromFile(path, pos);
                break;
            case 259:
                // Reloads the pack remembered by loadStickerPack so the newly downloaded files
                // appear.
                loadStickerPack(selectedStickerPack);
                break;
            case 260:
                // The crop screen leaves its result in a static field; null leaves the cell as it
                // was.
                Bitmap croppedImage = Image_Crop_Activity.croppedBitmap;
                if (croppedImage != null) {
                    cellImages[selectedIndex].setImageBitmap(croppedImage);
                    cellFlipStates[selectedIndex] = 0;
                    bitmaps.set(selectedIndex, Image_Crop_Activity.croppedBitmap);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each press closes at most one panel, checked in a fixed order: sticker pager, download
     * layout, bottom controls, text input panel, text edit layout, background panel, quick panel.
     * With none open, a saved collage leaves, through the ad when one is loaded, whose callback
     * finishes the activity unless shareAfterAd is set; an unsaved one asks Yes, No or Save.
     */
    @Override
    public void onBackPressed() {
        if (stickerLayout.getVisibility() == View.VISIBLE) {
            stickerLayout.startAnimation(slideDownAnim);
            stickerLayout.setVisibility(View.GONE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
            bottomControls.startAnimation(slideDownAnim);
            bottomControls.setVisibility(View.GONE);
        } else if (downloadLayout.getVisibility() == View.VISIBLE) {
            downloadLayout.startAnimation(slideDownAnim);
            downloadLayout.setVisibility(View.GONE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
            bottomControls.startAnimation(slideDownAnim);
            bottomControls.setVisibility(View.GONE);
        } else if (bottomControls.getVisibility() == View.VISIBLE) {
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
            bottomControls.startAnimation(slideDownAnim);
            bottomControls.setVisibility(View.GONE);
        } else if (statusTextLayout.getVisibility() == View.VISIBLE) {
            statusTextLayout.startAnimation(slideDownAnim);
            statusTextLayout.setVisibility(View.GONE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
        } else if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.setVisibility(View.GONE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
        } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
            backgroundPanel.startAnimation(slideDownAnim);
            backgroundPanel.setVisibility(View.GONE);
        } else if (quickPanel.getVisibility() == View.VISIBLE) {
            quickPanel.startAnimation(slideDownAnim);
            quickPanel.setVisibility(View.GONE);
        } else if (saveRequested) {
            if (interstitialAd != null) {
                showInterstitialAd();
                // Returns so the activity is not finished before the ad; the ad's callback
                // finishes it.
                return;
            }
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
            builder.setTitle(getResources().getString(R.string.alert_Title_text));
            builder.setMessage(getResources().getString(R.string.alert_Supporting_text));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Save runs saveCollage, which then opens the share screen directly or after the ad.
            builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveCollage();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Handles cell taps and the three adjust buttons. image_add1 to image_add9 map to indices 0 to
     * 8, matching cellAddIds, so a cell's index is its position in that id order.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Hides the bottom controls as INVISIBLE; onBackPressed and the tab handlers test for
            // VISIBLE, so this counts as closed there.
            case R.id.llDone:
                bottomControls.startAnimation(slideDownAnim);
                bottomControls.setVisibility(View.INVISIBLE);
                stickerLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
                break;
            case R.id.image_add1:
                showImageEditBar(view, 0);
                break;
            case R.id.image_add2:
                showImageEditBar(view, 1);
                break;
            case R.id.image_add3:
                showImageEditBar(view, 2);
                break;
            case R.id.image_add4:
                showImageEditBar(view, 3);
                break;
            case R.id.image_add5:
                showImageEditBar(view, 4);
                break;
            case R.id.image_add6:
                showImageEditBar(view, 5);
                break;
            case R.id.image_add7:
                showImageEditBar(view, 6);
                break;
            case R.id.image_add8:
                showImageEditBar(view, 7);
                break;
            case R.id.image_add9:
                showImageEditBar(view, 8);
                break;
            // Each adjust button shows its own seek bar through selectAdjustTool and colors its
            // label as selected and the other two as normal.
            case R.id.llAdjustPadding:
                selectAdjustTool(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN);
                paddingLabel.setTextColor(getResources().getColor(R.color.footer_btn_selected_color));
                radiusLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                spacingLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            case R.id.llAdjustRadius:
                selectAdjustTool(AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN);
                paddingLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                radiusLabel.setTextColor(getResources().getColor(R.color.footer_btn_selected_color));
                spacingLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            case R.id.llAdjustSpacing:
                selectAdjustTool(AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                paddingLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                radiusLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                spacingLabel.setTextColor(getResources().getColor(R.color.footer_btn_selected_color));
                break;
            default:
                break;
        }
    }

    /**
     * The order is required: initViews reads the Intent and sets imageCount before LoadImagesTask
     * needs it, and both SpotsDialogs exist before the task's onPreExecute shows collageDialog.
     * The task starts before the adapters are set up, but its onPostExecute is posted to the main
     * thread, so it cannot run until onCreate has returned and collageRecycler and the rest are
     * ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        assetManager = getAssets();
        setupToolbar();
        initViews();
        collageDialog = new SpotsDialog(this, "Please Wait Create Grid...", R.style.Custom);
        adDialog = new SpotsDialog(this, "Showing ADS...", R.style.Custom);
        new LoadImagesTask().execute();
        setupAdapters();
        setupRecyclerListeners();
        setupTabs();
        setupTextStickerTabs();
        // Loading the ad at startup gives it time to be ready when the user saves or leaves.
        loadInterstitialAd();
    }

    /**
     * Requests a garbage collection before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it follows the same panel-closing
     * order and discard dialog; other items are left unhandled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Seek bar values are used as pixels directly. Every case needs the grid to exist, since
     * padding and radius walk the per-cell arrays; each value is stored in its field so a template
     * switch reapplies it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbPadding:
                cellPadding = progress;
                setCellPadding(progress);
                break;
            case R.id.sbRadius:
                cellCornerRadius = progress;
                for (int i = 0; i < imageCount; i++) {
                    cellCornerLayouts[i].setCornerRadius(cellCornerRadius);
                    cellCornerLayouts[i].invalidate();
                }
                break;
            case R.id.sbSpacing:
                // Spacing pads mainFrame, so it moves all cells in from the canvas edge together.
                cellSpacing = progress;
                setGridSpacing(progress);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Tab positions: 0 collage templates, 1 adjust tools, 2 background panel, 3 sticker packs, 4
     * text input, 5 canvas ratios. Selecting a tab opens its panel and reselecting the current tab
     * toggles it. The indicator turns white while a panel is open and returns to
     * tab_indicator_color when it closes.
     */
    public void setupTabs() {
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The background panel sits outside bottomControls, so it is toggled on its own.
                if (position == 2) {
                    if (backgroundPanel.getVisibility() == View.VISIBLE) {
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                        backgroundPanel.startAnimation(slideDownAnim);
                        backgroundPanel.setVisibility(View.GONE);
                    } else {
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.white));
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN);
                        backgroundPanel.startAnimation(slideUpAnim);
                        backgroundPanel.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // The text input panel is also outside bottomControls and is toggled directly.
                if (position == 4) {
                    if (statusTextLayout.getVisibility() == View.VISIBLE) {
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
                        statusTextLayout.setVisibility(View.GONE);
                    } else {
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.white));
                        statusTextLayout.setVisibility(View.VISIBLE);
                    }
                    // Reselecting the text tab resets the fragment's background switch and
                    // typeface whether it opens or closes the panel.
                    TextEditFragment.backgroundEnabled = false;
                    TextEditFragment.selectedTypeface = null;
                    return;
                }
                // Only tabs 0, 1, 3 and 5 use bottomControls; any other position ends here.
                if (position != 0 && position != 1 && position != 3 && position != 5) {
                    return;
                }
                // Opening shows only the strip for this tab; closing hides them all.
                if (bottomControls.getVisibility() != View.VISIBLE) {
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.white));
                    if (position == 0) {
                        setPanelsVisibility(AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    } else if (position == 1) {
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    } else if (position == 3) {
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    } else {
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN);
                    }
                    bottomControls.startAnimation(slideUpAnim);
                    bottomControls.setVisibility(View.VISIBLE);
                } else {
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.tab_indicator_color));
                    setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                    bottomControls.startAnimation(slideDownAnim);
                    bottomControls.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab sets the indicator white first; each case then shows its strip,
                // and all but the background and text tabs slide bottomControls up.
                int position = tab.getPosition();
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.white));
                switch (position) {
                    case 0:
                        setPanelsVisibility(AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                        bottomControls.startAnimation(slideUpAnim);
                        bottomControls.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                        bottomControls.startAnimation(slideUpAnim);
                        bottomControls.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN);
                        // The background panel is shown instead of bottomControls, which is
                        // hidden.
                        bottomControls.setVisibility(View.GONE);
                        backgroundPanel.startAnimation(slideUpAnim);
                        backgroundPanel.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                        bottomControls.startAnimation(slideUpAnim);
                        bottomControls.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN);
                        bottomControls.setVisibility(View.GONE);
                        stickerLayout.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        TextEditFragment.backgroundEnabled = false;
                        TextEditFragment.selectedTypeface = null;
                        // The text tab resets the text fragment's shared state, shows the input
                        // panel with default styling and clears selectedSticker, so the next
                        // addTextSticker creates a new sticker. It returns early because the
                        // sticker pager and download layout were already hidden above.
                        statusTextLayout.setVisibility(View.VISIBLE);
                        TextEditFragment.enableEditText(inputMethodManager, textEditText);
                        TextEditFragment.applyDefaultStyle(textEditText, activity);
                        selectedSticker = null;
                        return;
                    case 5:
                        setPanelsVisibility(AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.HIDDEN, AppConstants.SHOWN);
                        bottomControls.startAnimation(slideUpAnim);
                        bottomControls.setVisibility(View.VISIBLE);
                        break;
                    default:
                        return;
                }
                // Every other tab closes the sticker pager and its download layout.
                stickerLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
    }

    /**
     * Extracts into targetDir, which must end with a path separator because entry names are
     * appended to it as plain strings.
     */
    public class ZipExtractor {
        /**
         * Both paths are fixed at construction.
         */
        private String zipPath;
        private String targetDir;

        /**
         * The constructor creates the target folder if it is missing, before any entry is read.
         */
        public ZipExtractor(String zipPath, String targetDir) {
            this.zipPath = zipPath;
            this.targetDir = targetDir;
            ensureDirectory("");
        }

        /**
         * dir is appended to targetDir as a string, so an empty dir names the target folder
         * itself.
         */
        private void ensureDirectory(String dir) {
            File f = new File(targetDir + dir);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
        }

        /**
         * Reads the entries in order and writes each file with an 8 KB buffer. Any exception is
         * logged here and ends extraction, keeping the files written so far; it does not reach the
         * caller.
         */
        public void extract() {
            try {
                FileInputStream fin = new FileInputStream(zipPath);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                    Log.v("Decompress", "Unzipping " + ze.getName());
                    // Skip entries that would land outside the target folder
                    if (!new File(targetDir, ze.getName()).getCanonicalPath().startsWith(targetDir)) {
                        Log.d("SecurityException", "");
                        continue;
                    }
                    if (ze.isDirectory()) {
                        // Directory entries create folders; a file entry creates its own folder
                        // too, for archives that list no folders.
                        ensureDirectory(ze.getName());
                    } else {
                        new File(targetDir + ze.getName()).getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(targetDir + ze.getName());
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, n);
                        }
                        // Each output file is closed and its entry finished before the next
                        // getNextEntry.
                        fout.close();
                        zin.closeEntry();
                    }
                }
                zin.close();
            } catch (Exception e) {
                Log.e("Decompress", "unzip", e);
            }
        }
    }

    /**
     * Runs ZipExtractor off the main thread; params[0] is the zip path and params[1] the target
     * folder ending in a slash. When it ends, the pattern list is read again for
     * selectedBackgroundTitle, and either the pattern strip or the download panel is shown.
     */
    private class UnzipPatternsTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String zipFile = params[0];
            String location = params[1];
            try {
                ZipExtractor extractor = new ZipExtractor(zipFile, location);
                extractor.extract();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            downloadPatternPanel.setVisibility(View.GONE);
            try {
                patternPaths = ColorUtils.getPatternPaths(selectedBackgroundTitle, getApplicationContext());
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
            if (patternPaths.size() > 0) {
                downloadPatternPanel.setVisibility(View.GONE);
                patternBackgroundPanel.startAnimation(slideUpAnim);
                patternBackgroundPanel.setVisibility(View.VISIBLE);
                patternAdapter = new PatternAdapter(activity, patternPaths);
                patternRecycler.setAdapter(patternAdapter);
            } else {
                patternBackgroundPanel.setVisibility(View.GONE);
                downloadPatternPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists sticker packs; tapping one highlights it and loads it through loadStickerPack.
     * selectedPosition is a string, with -1 meaning none, parsed on every bind.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        ArrayList<StickerData> stickers;
        Context context;
        String selectedPosition = "-1";

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView stickerImage;
            RelativeLayout borderLayout;
            TextView nameText;
            public StickerViewHolder(View v) {
                super(v);
                stickerImage = v.findViewById(R.id.sticker_img);
                borderLayout = v.findViewById(R.id.border);
                nameText = v.findViewById(R.id.txtstickerName);
            }
        }
        public StickerAdapter(Context context, ArrayList<StickerData> stickers) {
            this.stickers = stickers;
            this.context = context;
        }
        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_sticker, parent, false);
            return new StickerViewHolder(v);
        }
        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            // Glide loads the pack icon, showing the placeholder until it arrives.
            Glide.with(Photo_Collage_Grid_Activity.this)
                    .load(stickers.get(position).getStickerIcon())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.stickerImage);
            holder.nameText.setText(stickers.get(position).getStickerName());
            // Only the row equal to the selected position shows its border.
            holder.borderLayout.setVisibility(position == Integer.parseInt(this.selectedPosition) ? View.VISIBLE : View.INVISIBLE);
            holder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound; notifyDataSetChanged
                    // rebinds every row, so the border moves and fresh positions are captured.
                    selectedPosition = String.valueOf(position);
                    loadStickerPack(position);
                    notifyDataSetChanged();
                }
            });
        }
        @Override public int getItemCount() { return stickers.size(); }
    }

    /**
     * Downloads the pattern pack named by selectedBackgroundTitle into a cache file, publishing
     * percentages to the dialog built by the download button. Success is a result of true, which
     * makes onPostExecute show the done state and chain into unzipPatternArchive.
     */
    public class PatternDownloadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set from the response; -1 when the server reports no length.
         */
        int contentLength = 0;
        /**
         * Cleared by cancelDownload; read by the copy loop and in onPostExecute.
         */
        private volatile boolean isRunning = true;
        /**
         * Stays empty unless the copy runs; only true counts as success, so an unknown length ends
         * with the error text.
         */
        String result = "";

        /**
         * Switches the bar to determinate so the percentages from onProgressUpdate show.
         */
        @Override
        protected void onPreExecute() { downloadProgressBar.setIndeterminate(false); super.onPreExecute(); }

        @Override
        protected Void doInBackground(Void... voids) {
            // Packs are kept in a patterns folder under app-private files, the same folder
            // unzipPatternArchive extracts into.
            patternDir = new File(String.valueOf(getFilesDir()), "patterns");
            if (!patternDir.exists()) { patternDir.mkdir(); }
            // Every download reuses the cache file DownloadedZip, overwriting the previous pack's
            // archive.
            downloadZipPath = new File(getCacheDir(), "DownloadedZip").getPath();
            try {
                // The archive name is the pack title plus .zip, appended to the base that
                // AppConstants.downloadUrl returns.
                String zipUrl = AppConstants.downloadUrl("https://downloads.example/ARM/app/PhotoCollagePhotoEditor/PatternZip/") + selectedBackgroundTitle + ".zip";
                URL url = new URL(zipUrl);
                Log.d("DownloadUrl", url + "");
                // The first connection is used for the length; url.openStream then opens a second
                // one for the body.
                URLConnection connection = url.openConnection();
                connection.connect();
                contentLength = connection.getContentLength();
                Log.d("lenghtOfFile", contentLength + "");
                // A missing or zero length skips the copy and leaves result empty.
                if (contentLength > 0) {
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(downloadZipPath);
                    byte data[] = new byte[1024];
                    long total = 0, progress = 0;
                    int count;
                    // A cancel stops the copy, and a stopped copy is not a finished download.
                    while (isRunning && (count = input.read(data)) != -1) {
                        total += count;
                        // Percent done, computed in long so total * 100 cannot overflow: 512000 of
                        // 1024000 bytes gives 50.
                        progress = (total * 100) / contentLength;
                        publishProgress((int) progress);
                        output.write(data, 0, count);
                    }
                    output.close();
                    input.close();
                    result = isRunning ? "true" : "false";
                }
            } catch (Exception e) { result = "false"; }
            return null;
        }

        /**
         * After cancel(true) AsyncTask calls onCancelled instead of onPostExecute; forwarding
         * keeps the dialog cleanup in one place.
         */
        @Override
        protected void onCancelled(Void aVoid) { super.onCancelled(aVoid); onPostExecute(aVoid); }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            downloadProgressBar.setIndeterminate(true);
            progressText.setVisibility(View.GONE);
            // isRunning is cleared only by cancelDownload, so the else branch is the user's cancel
            // and closes the dialog. Otherwise the done layout appears, with an error text when
            // result is not true.
            if (isRunning) {
                if (result.equalsIgnoreCase("true")) {
                    cancelText.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    doneLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelText.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    doneLayout.setVisibility(View.VISIBLE);
                    downloadedText.setText("Some Issue In Download! Try Again.");
                }
            } else {
                AppConstants.dismissDialog(downloadDialog);
                blurLayout.setVisibility(View.GONE);
            }
            // Extraction is chained only on success, so a failed or stopped copy is never
            // unzipped.
            if (result.equalsIgnoreCase("true")) {
                try { unzipPatternArchive(); } catch (IOException e) { e.printStackTrace(); }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 0-100 percentage from doInBackground.
            downloadProgressBar.setProgress(values[0]);
            progressText.setText(values[0] + " %");
        }

        /**
         * Clears the volatile flag that the copy loop checks before each read.
         */
        public void cancelDownload() { isRunning = false; }
    }

    /**
     * Shows a blocking collageDialog, decodes all images on a worker thread, then on the main
     * thread either closes the screen when any image failed or loads the templates for imageCount
     * photos, builds the grid from the first one and dismisses the dialog.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) { loadImageBitmaps(); return null; }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Fewer bitmaps than paths means at least one image was skipped while decoding.
            if (bitmaps.size() < imageCount) {
                AppConstants.dismissDialog(collageDialog);
                Toast.makeText(activity, "This image can't be opened", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            collages.clear();
            // Templates depend on the photo count; position 0 is the starting grid, and
            // onCollageLayoutSelected indexes the same list for later picks.
            collages = ColorUtils.getCollages(imageCount);
            collageAdapter = new CollageAdapter(activity, collages);
            collageRecycler.setAdapter(collageAdapter);
            layoutResId = collages.get(0).getLayout();
            layoutType = collages.get(0).getType();
            buildCollageGrid();
            AppConstants.dismissDialog(collageDialog);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            collageDialog.setCanceledOnTouchOutside(false);
            collageDialog.setCancelable(false);
            collageDialog.show();
        }
    }

    /**
     * Static so other classes can reach the sticker canvas and the text selection without an
     * activity reference; they hold the values of the most recent activity of this class.
     */
    public static StickerView stickerCanvas;
    public static TextSticker selectedSticker;
    public static TextSticker createdSticker;

    /**
     * The activity itself, used as the Context inside callbacks where this would name an inner
     * object.
     */
    Activity activity = this;

    View gridRoot;
    RelativeLayout mainLayout, backgroundPanel, blurLayout, stickerLayout, downloadLayout;
    LinearLayout captureLayout, mainViewLayout, bottomControls, colorBackgroundPanel, patternBackgroundPanel, gradientBackgroundPanel,
            adjustLayout, mainFrame, quickPanel, progressLayout, doneLayout, downloadPatternPanel, statusTextLayout, textEditLayout;
    RecyclerView collageRecycler, filterRecycler, colorRecycler, gradientRecycler, patternRecycler, stickerRecycler, backgroundRecycler, ratioRecycler;
    SeekBar spacingSeekBar, radiusSeekBar, paddingSeekBar;
    TextView paddingLabel, radiusLabel, spacingLabel, progressText, cancelText, downloadedText;
    Animation slideUpAnim, slideDownAnim;
    ImageView spacingButton, radiusButton, paddingButton;
    /**
     * Replaced in initViews by the Intent's list; entry i is cell i's photo path and matches
     * bitmaps[i] and the cell's tag.
     */
    ArrayList<String> imagePaths = new ArrayList();
    /**
     * Unfiltered source image per cell, parallel to imagePaths; filters read from here, while
     * rotate, flip, crop, replace and drag swaps write here.
     */
    ArrayList<Bitmap> bitmaps;
    /**
     * cellMargin is the fixed 6 px gap written before cellPadding at every build.
     */
    int screenWidth,
            imageCount,
            cellMargin = 6;
    PorterShapeImageView[] cellImages;
    RoundedCornerLayout[] cellCornerLayouts;
    RelativeLayout[] cellLayouts;
    LinearLayout.LayoutParams[] cellLayoutParams;
    LinearLayout.LayoutParams canvasLayoutParams;
    /**
     * selectedIndex is the cell that quick-panel actions and request results act on; layoutResId
     * and layoutType come from the chosen Collage, with type 1 meaning a LinearLayout-based
     * template.
     */
    int selectedIndex, layoutResId, layoutType;
    /**
     * The three id arrays are indexed by cell: entry i of each names cell i in every template,
     * which caps a collage at nine photos.
     */
    int[] cellFlipStates, frameIds = {
        R.id.frame1,
        R.id.frame2,
        R.id.frame3,
        R.id.frame4,
        R.id.frame5,
        R.id.frame6,
        R.id.frame7,
        R.id.frame8,
        R.id.frame9
    }, cellLayoutIds = {
        R.id.rel1,
        R.id.rel2,
        R.id.rel3,
        R.id.rel4,
        R.id.rel5,
        R.id.rel6,
        R.id.rel7,
        R.id.rel8,
        R.id.rel9
    }, cellAddIds = {
        R.id.image_add1,
        R.id.image_add2,
        R.id.image_add3,
        R.id.image_add4,
        R.id.image_add5,
        R.id.image_add6,
        R.id.image_add7,
        R.id.image_add8,
        R.id.image_add9
    };

    ArrayList<Collage> collages = new ArrayList<Collage>();
    ArrayList<Filtereffect> filters = new ArrayList<Filtereffect>();
    FilterAdapter filterAdapter;
    StickerAdapter stickerAdapter;
    CollageAdapter collageAdapter;
    BackgroundAdapter backgroundAdapter;

    GPUImage gpuImageHelper;
    /**
     * Pixel defaults: corner radius 10, padding 6, spacing 6; backgroundColor starts white and is
     * used while backgroundType is 0.
     */
    int cellCornerRadius = 10,
            cellPadding = 6,
            cellSpacing = 6,
            backgroundColor = Color.parseColor("#ffffff");
    ColorAdapter colorAdapter;
    ArrayList<Integer> colorList = new ArrayList();
    ArrayList<String> patternPaths = new ArrayList();
    PatternAdapter patternAdapter;
    ArrayList<String> gradientNames = new ArrayList();
    GradientAdapter gradientAdapter;
    /**
     * 0 means backgroundColor is the background and 1 means backgroundDrawable is;
     * onCollageLayoutSelected reads it to repaint a new template.
     */
    int backgroundType = 0;
    LinearLayoutManager collageLayoutManager, stickerLayoutManager, filterLayoutManager, colorLayoutManager, gradientLayoutManager,
            patternLayoutManager, backgroundLayoutManager, ratioLayoutManager;
    Button downloadPatternButton, saveButton, stickerDownloadButton, doneButton;
    BitmapDrawable backgroundDrawable;
    private AssetManager assetManager;
    /**
     * savedImagePath stays empty until saveCollage writes a file.
     */
    String selectedBackgroundTitle, downloadZipPath, savedImagePath = "";
    File patternDir;
    ArrayList<Ratio> ratios = new ArrayList();
    RatioAdapter ratioAdapter;
    ProgressBar downloadProgressBar;
    Dialog downloadDialog;
    EditText textEditText;
    InputMethodManager inputMethodManager;
    public TabLayout tabLayout;
    /**
     * Set by saveCollage, so a later back press can leave without the discard dialog.
     */
    boolean saveRequested = false;
    CustomViewPager1 textViewPager;
    /**
     * The most recently started download, which the cancel button stops.
     */
    PatternDownloadTask patternTask;
    ArrayList<String> stickerPaths = new ArrayList();
    int selectedStickerPack;
    String stickerDirName;
    StickerPagerAdapter stickerPagerAdapter;
    ViewPager stickerPager;
    CircleIndicator stickerIndicator;
    SpotsDialog collageDialog, adDialog;
    ProgressDialog progressDialog;
    /**
     * Set when a save waits for the ad, then read and cleared by the ad's dismissal callback.
     */
    boolean shareAfterAd = false;
    private InterstitialAd interstitialAd;

}
