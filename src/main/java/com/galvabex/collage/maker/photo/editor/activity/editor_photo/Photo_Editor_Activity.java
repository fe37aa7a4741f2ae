/*
 * Runs a single-photo editing screen. An AsyncTask decodes and compresses the chosen image. The
 * sharp copy goes into a foreground ImageView, and a blurred copy fills a background ImageView
 * behind it. The bottom TabLayout picks which option panel appears inside the sliding top menu:
 * frame ratio, background blur/color/gradient, filters, adjust sliders, rotate/zoom, bubble texts
 * or sticker packs. Two tabs leave the screen for crop or text entry instead. Every seek bar
 * reports to onProgressChanged, which rebuilds one GPUImage filter group from four adjust values
 * and reapplies it to both images. Text, drawable and bubble stickers live on two sticker views.
 * saveImage snapshots the main layout, rescales it, stores it and opens the share screen, showing
 * an interstitial ad first when one has loaded.
 */
package com.galvabex.collage.maker.photo.editor.activity.editor_photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bubble.flying.sticker.BubbleIconSticker;
import com.bubble.flying.sticker.BubbleSticker;
import com.bubble.flying.sticker.BubbleTextSticker;
import com.bubble.flying.sticker.CloseIconEvent;
import com.bubble.flying.sticker.EditIconEvent;
import com.bubble.flying.sticker.ZoomIconEvent;
import com.bumptech.glide.Glide;
import com.galvabex.collage.maker.photo.editor.Stickerview.DrawableSticker;
import com.galvabex.collage.maker.photo.editor.Stickerview.Sticker;
import com.galvabex.collage.maker.photo.editor.Stickerview.StickerView;
import com.galvabex.collage.maker.photo.editor.Stickerview.TextSticker;
import com.galvabex.collage.maker.photo.editor.activity.Image_Crop_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Photo_Share_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Sticker_Download_From_Server_Activity;
import com.galvabex.collage.maker.photo.editor.adapter.ColorAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.FilterAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.GradientAdapter;
import com.galvabex.collage.maker.photo.editor.adapter.ItemSelectionListener;
import com.galvabex.collage.maker.photo.editor.fragment.TextEditFragment;
import com.galvabex.collage.maker.photo.editor.fragment.TextStyleDialogs;
import com.galvabex.collage.maker.photo.editor.pager.StickerPagerAdapter;
import com.galvabex.collage.maker.photo.editor.model.BubbleText;
import com.galvabex.collage.maker.photo.editor.model.StickerData;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.BitmapUtils;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.galvabex.collage.maker.photo.editor.utils.CustomViewPager1;
import com.galvabex.collage.maker.photo.editor.utils.RecyclerItemClickListener;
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

import dmax.dialog.SpotsDialog;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

import me.relex.circleindicator.CircleIndicator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Photo_Editor_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, FilterAdapter
        .OnFilterSelectedListener, ItemSelectionListener.ItemSelectionCallback{

    /**
     * Bounds of the slider currently being mapped. Each onProgressChanged case overwrites both
     * before using them, so they only carry meaning inside that call.
     */
    private float filterMax;
    private float filterMin;
    /**
     * Adjust values by index: 0 brightness, 1 contrast, 2 hue, 3 saturation, as read when
     * onProgressChanged builds the filter group. onCreate seeds them with 0, 1, 0, 1.
     */
    private float[] filterValues = new float[4];
    /**
     * Snapshot of filterValues, refreshed element by element through saveFilterValues after every
     * slider change.
     */
    private float[] savedFilterValues = new float[4];

    /**
     * topLayer is measured once after the first layout to size mainLayout. mainLayout is the
     * region whose drawing cache saveImage captures.
     */
    RelativeLayout topLayer, mainLayout;
    /**
     * originalImage is the foreground that shows the filtered sourceBitmap and takes rotation,
     * flips and zoom. backImage is the backdrop that holds the blurred bitmap, a plain color or a
     * gradient.
     */
    ImageView originalImage, backImage;
    LinearLayout blurOptionsLayout, colorOptionsLayout, gradientOptionsLayout;
    LinearLayout statusTextLayout, textEditLayout;
    Button blurButton, colorButton, gradientButton;
    public TabLayout tabLayout;

    View filterLayout, adjustLayout, stickerLayout, bubbleTextLayout;

    /**
     * Labels of the seven frame-ratio buttons, recolored together with the icons on the next line
     * by tintRatioIcons.
     */
    TextView ratio1_1Text, ratio4_5Text, ratio5_4Text, ratio3_4Text, ratio4_3Text, ratio9_16Text, ratio16_9Text;
    ImageView ratio1_1Image, ratio4_5Image, ratio5_4Image, ratio3_4Image, ratio4_3Image, ratio9_16Image, ratio16_9Image;
    /**
     * Set to the prepared bitmap after loading, replaced by applyBlur, and mirrored again on every
     * horizontal or vertical flip.
     */
    Bitmap currentBitmap;

    RelativeLayout stickerContainer;

    InputMethodManager inputMethodManager;
    RecyclerView colorRecycler;
    RecyclerView gradientRecycler;
    LinearLayoutManager colorLayoutManager,gradientLayoutManager;
    ColorAdapter colorAdapter;
    GradientAdapter gradientAdapter;
    /**
     * Palette filled by buildColorList. The color picker's click position indexes it directly, so
     * its order must match what ColorAdapter displays.
     */
    ArrayList<Integer> colorList = new ArrayList<>();
    /**
     * Pure hues and three saturation steps per hue, filled in initEditor.
     */
    ArrayList<Integer> hueList = new ArrayList<>();
    ArrayList<Integer> saturationList = new ArrayList<>();
    /**
     * loadingDialog blocks the screen while the photo loads. adsDialog is shown for one second
     * before the interstitial appears.
     */
    SpotsDialog loadingDialog,adsDialog;

    private AssetManager assetManager;
    /**
     * Null until the two-second timer after loading produces the first blur. applyBlur with radius
     * 0 stores the unblurred source here instead.
     */
    Bitmap blurredBitmap = null;

    /**
     * Progress of whichever seek bar moved last.
     */
    private int lastProgress;

    /**
     * Adds pinch-zoom and panning to originalImage.
     */
    PhotoViewAttacher photoAttacher;

    TextView rotateText;

    /**
     * Shown while BlurTask runs and dismissed in its onPostExecute.
     */
    SpotsDialog blurDialog;

    RecyclerView stickerRecycler;
    LinearLayoutManager stickerLayoutManager;
    StickerAdapter stickerAdapter;
    /**
     * Ratio string in "W:H" form for ConstraintSet. It is kept so the frame can be re-applied
     * after a crop returns.
     */
    String ratio;

    SeekBar saturationSeekBar, blurSeekBar;
    CircleIndicator stickerIndicator;
    ConstraintLayout parentLayout;
    Button saveButton;
    FrameLayout frameLayout;

    RecyclerView filterRecycler;
    LinearLayoutManager filterLayoutManager;
    FilterAdapter filterAdapter;

    SeekBar warmthSeekBar;
    SeekBar contrastSeekBar;
    SeekBar lightnessSeekBar;
    SeekBar angleSeekBar, zoomSeekBar;

    TextView angleText, zoomText, blurText, blurPercentageText;
    TextView zoomLabel;
    TextView rotateLeftText, rotateRightText, flipHorizontalText, flipVerticalText;
    ImageView rotateLeftImage, rotateRightImage, flipHorizontalImage, flipVerticalImage, zoomImage;

    View rotateLayout;
    private int pendingValue = 0;
    RelativeLayout topMenu;

    /**
     * Path returned by BitmapUtils.saveBitmap. It is handed to the share screen either directly or
     * from the ad dismissal callback.
     */
    String savedImagePath = "";

    /**
     * The compressed bitmap before BitmapUtils.prepareBitmap. Filters and adjustments are always
     * re-rendered from this one, so they never compound. A successful crop replaces it.
     */
    Bitmap sourceBitmap;
    Animation slideUpAnimation, slideDownAnimation;

    // creating objects for filters
    GPUImage gpuImage;

    /**
     * Alias for this activity so anonymous listeners and tasks can pass it as a Context.
     */
    Activity activity = this;

    ItemSelectionListener bubbleAdapter;
    RecyclerView bubbleTextRecycler;
    ArrayList<BubbleText> bubbleTexts = new ArrayList<>();
    /**
     * Bubble sticker most recently added or chosen for editing. It is cleared when a bubble text
     * sticker is deleted, and the edit callback checks it for null before changing it.
     */
    BubbleTextSticker selectedBubbleText = null;
    private com.bubble.flying.sticker.StickerView bubbleStickerView;
    BubbleTextSticker bubbleTextSticker;
    LinearLayoutManager bubbleLayoutManager;

    /**
     * Null until an ad loads, and reset to null when loading fails or a shown ad is dismissed.
     * saveImage uses it to choose between showing the ad and opening the share screen at once.
     */
    private InterstitialAd interstitialAd;


    /**
     * Set once saveImage has stored a file. While true, back exits without the unsaved-changes
     * dialog.
     */
    boolean imageSaved = false;
    /**
     * Prepared bitmap used as the blur source and as the backdrop before any blur exists.
     */
    Bitmap originalBitmap;
    //Sticker
    String stickerDirectoryName;
    /**
     * Index into AppConstants.cachedItems of the last sticker category loaded. It is sent to the
     * download screen and reused when that screen returns OK.
     */
    int stickerPosition;
    //Sticker

    //Add Text Sticker
    EditText textInput;
    ViewPager stickerPager;
    StickerPagerAdapter stickerPagerAdapter;
    CustomViewPager1 textStickerPager;
    /**
     * Static, so they are shared by every instance of this activity. A non-null
     * selectedTextSticker makes addTextSticker edit that sticker in place instead of creating a
     * new one.
     */
    public static TextSticker newTextSticker;
    public static TextSticker selectedTextSticker;
    Button downloadButton;
    RelativeLayout downloadLayout;
    /**
     * Sticker file paths of the current category. When it is empty, the download layout is shown
     * instead of the pager.
     */
    ArrayList<String> stickerFiles = new ArrayList<>();
    Drawable gradientDrawable;
    /**
     * Asset file names under "gradient", reloaded each time the gradient panel opens. The gradient
     * click position indexes it.
     */
    ArrayList<String> gradientNames = new ArrayList<>();
    /**
     * Copied from AppConstants.selectedImagePath. If it is null, no load task starts.
     */
    String currentImagePath = "";

    /**
     * Static so the static addDrawableSticker can reach it. It refers to the view of the most
     * recently created activity.
     */
    public static StickerView stickerView;


    /**
     * Builds the screen in a fixed order. The dialogs exist before initEditor starts the load task
     * that shows one. bindViews runs before every method that dereferences the views it assigns.
     * The adjust defaults are written last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.galvabex.collage.maker.photo.editor.R.layout.activity_editor);
        // Created before initEditor because ImageLoadTask.onPreExecute shows this dialog straight
        // away.
        loadingDialog = new SpotsDialog(this, "Please Wait...", com.galvabex.collage.maker.photo.editor.R.style.Custom);
        blurDialog = new SpotsDialog(this, "Blurring Image...", com.galvabex.collage.maker.photo.editor.R.style.Custom);
        assetManager = getAssets();
        setupToolbar();
        // initEditor, setupListeners and the tab setup all use fields assigned here, so this call
        // must stay before them.
        bindViews();
        initEditor();
        setupListeners();
        setupTabLayout();
        setupBubbleStickers();
        adsDialog = new SpotsDialog(this,"Showing ADS...", com.galvabex.collage.maker.photo.editor.R.style.Custom);
        setupTextStickerTabs();
        // The ad loads asynchronously. A save made before it arrives goes straight to the share
        // screen.
        loadInterstitialAd();

        topLayer = (RelativeLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.topLayer);
        // Measured sizes are zero until the first layout pass, so the square size is computed in a
        // one-shot global layout callback.
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call. Otherwise every later layout,
                // including the one triggered by setLayoutParams below, would run it again.
                topLayer
                        .getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                // Make the editing area a square that fits the top layer
                int width = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                int height = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);

                int sizeDp;
                if(width < height) {
                    sizeDp = width;
                } else {
                    sizeDp = height;
                }

                int sizePxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, activity.getResources().getDisplayMetrics());
                int sizePxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, activity.getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizePxWidth, sizePxHeight);
                // mainLayout becomes a square that fits inside topLayer.
                mainLayout.setLayoutParams(layoutParams);

            }
        });
        // Every option panel starts hidden until a tab is chosen.
        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);

        // Neutral adjust values: brightness 0, contrast 1, hue 0 and saturation 1 leave the image
        // unchanged when the filter group is first built.
        filterValues[0] = 0.0f;
        savedFilterValues[0] = 0.0f;
        filterValues[1] = 1.0f;
        savedFilterValues[1] = 1.0f;
        filterValues[2] = 0.0f;
        savedFilterValues[2] = 0.0f;
        filterValues[3] = 1.0f;
        savedFilterValues[3] = 1.0f;

    }



    /**
     * Creates the GPUImage renderer, sets the initial ratio highlight and the menu animations, and
     * attaches zoom/pan to the foreground image. It then starts the background load of the
     * selected photo and builds the color lists. It relies on bindViews having run first, because
     * it uses topMenu, originalImage and colorRecycler.
     */
    private void initEditor() {

        gpuImage = new GPUImage(activity);

        // The 1:1 icon is highlighted first, matching the ratio that ImageLoadTask sets after
        // loading.
        tintRatioIcons(AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.galvabex.collage.maker.photo.editor.R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), com.galvabex.collage.maker.photo.editor.R.anim.slide_down);

        // The top menu stays hidden until a tab is selected.
        topMenu.setVisibility(View.GONE);

        photoAttacher = new PhotoViewAttacher(originalImage);
        // Every double-tap callback returns false, so these gestures are reported as unhandled.
        photoAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        currentImagePath = AppConstants.selectedImagePath;

        // With a null path the task never runs and both images stay empty.
        if (currentImagePath != null) {
            ImageLoadTask imageLoadTask = new ImageLoadTask();
            imageLoadTask.execute();
        }

        // The palette is filled before ColorAdapter receives the list.
        buildColorList();
        colorAdapter = new ColorAdapter(activity, colorList);
        colorRecycler.setAdapter(colorAdapter);

        // Hues from 0 to 360 in steps of 10 give 37 fully saturated, full-value colors.
        for (int i = 0; i <= 360; i += 10) {
            hueList.add(hsvColor(i, 1f, 1f));
        }

        // Each of the 37 hues adds three tints at saturation 0.25, 0.5 and 0.75, giving 111
        // entries.
        for (int i = 0; i <= 360; i += 10) {
            saturationList.add(hsvColor(i, 0.25f, 1f));
            saturationList.add(hsvColor(i, 0.5f, 1f));
            saturationList.add(hsvColor(i, 0.75f, 1f));
        }

        // The boxed lists are copied into primitive int arrays of the same length.
        int[] hue = new int[hueList.size()];
        int[] saturation = new int[saturationList.size()];

        for (int i = 0; i < hueList.size(); i++) {
            hue[i] = hueList.get(i);
        }

        for (int i = 0; i < saturationList.size(); i++) {
            saturation[i] = saturationList.get(i);
        }

    }

    /**
     * Decodes and compresses the photo off the UI thread. On the UI thread it then fixes the frame
     * at 1:1, shows both images and, after two more seconds, replaces the backdrop with a blurred
     * copy. The loading dialog stays up until that blur is done.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is made non-cancelable so the user cannot interact with half-loaded
            // views.
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Compressor reads the file at currentImagePath and re-encodes it as a JPEG
                // bitmap. Any exception here is printed and swallowed.
                Compressor compressor = new Compressor(activity);
                compressor.setQuality(0);
                compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                originalBitmap = compressor.compressToBitmap(new File(currentImagePath));

            } catch (Exception e) {
                e.printStackTrace();

            }
            // A file that can't be read or decoded leaves originalBitmap null; onPostExecute then
            // closes the editor.
            if (originalBitmap == null) {
                return null;
            }
            // The inner assignment keeps the unprepared bitmap in sourceBitmap, and originalBitmap
            // becomes the prepared result. Both are written on the worker thread before
            // onPostExecute reads them.
            originalBitmap = BitmapUtils.prepareBitmap(sourceBitmap = originalBitmap);
            // currentBitmap starts out as the prepared bitmap.
            currentBitmap = originalBitmap;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (originalBitmap == null) {
                AppConstants.dismissDialog(loadingDialog);
                Toast.makeText(activity, "This image can't be opened", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // Each successful load resets the stored ratio, its highlight and the frame constraint
            // to 1:1.
            ratio = "1:1";
            tintRatioIcons(AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(parentLayout);
            constraintSet.setDimensionRatio(frameLayout.getId(), "1:1");
            constraintSet.applyTo(parentLayout);

            // After the constraint change has had time to lay out, the foreground takes
            // backImage's measured size. Reading the sizes immediately would return the values
            // from before the change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int imgWidth = backImage.getWidth();
                    int imgHeight = backImage.getHeight();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                    originalImage.setLayoutParams(layoutParams);
                }
            }, 2000);

            // The backdrop first shows the unblurred prepared bitmap, and the foreground shows the
            // unprepared source.
            backImage.setImageBitmap(originalBitmap);
            originalImage.setImageBitmap(sourceBitmap);

            // With the interval equal to the total, only onFinish does any work, two seconds after
            // start.
            new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The default blur uses radius 10 at scale 1. Until this runs, blurredBitmap
                    // is null and the adjust code falls back to originalBitmap for the backdrop.
                    blurredBitmap = BitmapUtils.blurBitmap(originalBitmap, 1f, 10);
                    backImage.setImageBitmap(blurredBitmap);
                    AppConstants.dismissDialog(loadingDialog);
                }
            }.start();
        }
    }

    /**
     * Latest blur slider value. It is applied only when the finger lifts, in onStopTrackingTouch,
     * not on every tick.
     */
    int blurRadius;

    /**
     * Updates the percentage label. Radius 0 shows the source with the current GPU filter directly
     * and stores the unblurred source as blurredBitmap. Any other radius starts a BlurTask that
     * replaces blurredBitmap when done. currentBitmap becomes the source in both cases.
     */
    private void applyBlur(int blurRadius, Bitmap source) {
        blurPercentageText.setText(String.valueOf(blurRadius));
        if (blurRadius == 0) {
            backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(source));
            blurredBitmap = source;
        } else {
            BlurTask blurTask = new BlurTask(blurRadius, source);
            blurTask.execute();
        }
        currentBitmap = source;
    }

    /**
     * Maps each adjust slider linearly from its range: value = min + (max - min) * progress / 100,
     * in float math. Examples: lightness 50 gives 0.0, contrast 50 gives 0.4 + 1.6 * 0.5 = 1.2,
     * warmth 25 gives 90 degrees of hue, saturation 50 gives 1.0. Whichever bar moved, the whole
     * filter group is then rebuilt and reapplied.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()) {

            // The blur slider only records its value here. The blur itself runs on release.
            case com.galvabex.collage.maker.photo.editor.R.id.blurSeekbar:
                blurRadius = progress;
                break;

            case com.galvabex.collage.maker.photo.editor.R.id.lightnessSeekbar:
                filterMin = -.5f;
                filterMax = .5f;
                filterValues[0] = filterMin + (filterMax - filterMin) * progress / 100;
                break;

            case com.galvabex.collage.maker.photo.editor.R.id.contrastSeekbar:
                filterMin = 0.4f;
                filterMax = 2f;
                filterValues[1] = filterMin + (filterMax - filterMin) * progress / 100;
                break;

            // Progress 0 to 100 spans a full 0 to 360 degree hue rotation, stored in slot 2.
            case com.galvabex.collage.maker.photo.editor.R.id.warmthSeekbar:
                filterMin = 0.0f;
                filterMax = 360f;
                filterValues[2] = filterMin + (filterMax - filterMin) * progress / 100;
                break;

            case com.galvabex.collage.maker.photo.editor.R.id.saturationSeekbar:
                filterMin = 0f;
                filterMax = 2f;
                filterValues[3] = filterMin + (filterMax - filterMin) * progress / 100;
                break;

            // Angle and zoom change view transforms only, but they still fall through to the
            // filter rebuild below.
            case com.galvabex.collage.maker.photo.editor.R.id.angleSeekbar:
                setRotationAngle(progress);
                break;

            case com.galvabex.collage.maker.photo.editor.R.id.zoomSeekbar:
                setZoom(progress);
                break;

            default:
                break;
        }

        // Filters run in the order brightness, contrast, saturation, hue. The group replaces
        // whatever filter gpuImage held before, including a preset chosen in the filter panel.
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(new GPUImageBrightnessFilter(filterValues[0]));
        filters.add(new GPUImageContrastFilter(filterValues[1]));
        filters.add(new GPUImageSaturationFilter(filterValues[3]));
        filters.add(new GPUImageHueFilter(filterValues[2]));
        GPUImageFilterGroup group = new GPUImageFilterGroup(filters);


        gpuImage.setFilter(group);
        // Rendering always starts from the unfiltered sourceBitmap, so repeated slider moves do
        // not stack.
        originalImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(sourceBitmap));

        // The backdrop is re-filtered only while the blur toggle's label reads "On". A color or
        // gradient backdrop therefore keeps its look.
        if (blurText.getText().equals("On")) {
            // Before the first blur finishes, the prepared originalBitmap stands in for the
            // backdrop.
            if (blurredBitmap != null) {
                backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(blurredBitmap));
            } else {
                backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalBitmap));
            }
        }

        lastProgress = progress;

        saveFilterValues();

    }

    /**
     * Copies element by element, so the two arrays stay separate objects.
     */
    public void saveFilterValues() {
        for (int i = 0; i < filterValues.length; i++) {
            savedFilterValues[i] = filterValues[i];
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The blur runs once per drag, on release. It always starts from originalBitmap, so successive
     * blurs do not compound.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {

            case com.galvabex.collage.maker.photo.editor.R.id.blurSeekbar:
                applyBlur(blurRadius, originalBitmap);
                break;
        }
    }


    /**
     * Hides the action bar's own title and writes "Editor" into the custom title view inside the
     * toolbar.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtToolbarTitle);
        toolbarTitle.setText("Editor");
    }

    /**
     * Only looks up views and attaches horizontal layout managers. Adapters are created later,
     * when their panel or tab is first opened.
     */
    private void bindViews() {
        saveButton = (Button) findViewById(com.galvabex.collage.maker.photo.editor.R.id.btnSave);

        backImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.backImage);

        originalImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.originalImage);

        parentLayout = (ConstraintLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.parentContsraint);
        frameLayout = (FrameLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.framelayoutmain);

        mainLayout = (RelativeLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.mainLayoutRelative);

        blurOptionsLayout = (LinearLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.blurmainlayout);
        colorOptionsLayout = (LinearLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.bgcolormainlayout);
        gradientOptionsLayout = (LinearLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.gradientmainlayout);
        gradientRecycler = (RecyclerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.recyclerView_gradient);
        gradientLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        gradientRecycler.setLayoutManager(gradientLayoutManager);

        blurButton = (Button) findViewById(com.galvabex.collage.maker.photo.editor.R.id.blurimage);
        colorButton = (Button) findViewById(com.galvabex.collage.maker.photo.editor.R.id.colorimage);
        gradientButton = (Button) findViewById(com.galvabex.collage.maker.photo.editor.R.id.gradientimage);

        topMenu = (RelativeLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.topMenu);

        //ratio
        fitLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.fitLayout);
        ratio1_1Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_1_1);
        ratio4_5Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_4_5);
        ratio5_4Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_5_4);
        ratio3_4Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_3_4);
        ratio4_3Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_4_3);
        ratio9_16Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_9_16);
        ratio16_9Image = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.Image_16_9);

        ratio1_1Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_1_1);
        ratio4_5Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_4_5);
        ratio5_4Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_5_4);
        ratio3_4Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_3_4);
        ratio4_3Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_4_3);
        ratio9_16Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_9_16);
        ratio16_9Text = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtratio_16_9);
        //ratio

        //Blur
        blurLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.blurLayout);
        blurText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.blurText);
        blurPercentageText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtBlurPercentage);
        blurSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.blurSeekbar);
        //Blur

        filterLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.filterLayout);
        filterRecycler = (RecyclerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.rvFilter);
        filterLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterLayoutManager);

        //Adjust
        adjustLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.adjustLayout);
        lightnessSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.lightnessSeekbar);
        contrastSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.contrastSeekbar);
        warmthSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.warmthSeekbar);
        saturationSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.saturationSeekbar);
        //Adjust

        //Rotate
        rotateLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.rotateLayout);
        zoomSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.zoomSeekbar);
        angleSeekBar = (SeekBar) findViewById(com.galvabex.collage.maker.photo.editor.R.id.angleSeekbar);
        rotateText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtRotate);
        angleText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.angleTxtSeekbar);
        zoomText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.zoomTxtSeekbar);
        rotateLeftImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.imagerotateleft);
        rotateRightImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.imagerotateright);
        flipHorizontalImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.imageflipH);
        flipVerticalImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.imageflipV);
        zoomImage = (ImageView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.zoomRI);

        rotateLeftText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtrotateleft);
        rotateRightText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtrotateright);
        flipHorizontalText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtflipH);
        flipVerticalText = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtflipV);
        zoomLabel = (TextView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.zoomRT);
        //Rotate

        //Color
        colorRecycler = (RecyclerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.recyclerView_color);
        colorLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        //Color

        //StickerView

        stickerView = (StickerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.sticker_view);
        // The sticker view starts unlocked with a white background. saveImage locks it around the
        // capture.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        //StickerView

        //Add Text Sticker

        statusTextLayout = (LinearLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.statustextLayout);
        // The text-entry strip stays hidden until the add-text tab is chosen.
        statusTextLayout.setVisibility(View.GONE);
        textInput = (EditText) findViewById(com.galvabex.collage.maker.photo.editor.R.id.addTxtEditText);
        //Add Text Sticker

        //Sticker
        stickerLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.stickerlayout);
        stickerPager = (ViewPager) findViewById(com.galvabex.collage.maker.photo.editor.R.id.stickerPager);
        stickerIndicator = (CircleIndicator) findViewById(com.galvabex.collage.maker.photo.editor.R.id.indicator);
        stickerContainer = (RelativeLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.stickerLayout);

        downloadLayout = (RelativeLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.downloadLayout);
        stickerRecycler = (RecyclerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.rvStickers);
        stickerLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        downloadButton = (Button) findViewById(com.galvabex.collage.maker.photo.editor.R.id.btnDownloadSticker);
        //Sticker

        //Bubble texts
        bubbleTextLayout = findViewById(com.galvabex.collage.maker.photo.editor.R.id.bubbletextlayout);
        bubbleTextRecycler = (RecyclerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.recyclerView_bubbletext);
        bubbleLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        bubbleTextRecycler.setLayoutManager(bubbleLayoutManager);

    }

    /**
     * Inflates the three-page text-style pager into its tab container and gives each tab a custom
     * icon and label. It also installs the listener that tracks which text sticker is selected on
     * stickerView. It needs tabLayout and filterLayout, so it runs after setupTabLayout and
     * bindViews.
     */
    private void setupTextStickerTabs() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        textEditLayout = (LinearLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.textlayoutforedit);

        ViewGroup tab = (ViewGroup) findViewById(com.galvabex.collage.maker.photo.editor.R.id.tabTextSticker);
        // The pager and tab strip live in this inflated layout, so it must be attached before they
        // are looked up below.
        tab.addView(LayoutInflater.from(this).inflate(com.galvabex.collage.maker.photo.editor.R.layout.viewpager_text_sticker, tab, false));

        textStickerPager = (CustomViewPager1) findViewById(com.galvabex.collage.maker.photo.editor.R.id.viewPagerTextSticker);
        SmartTabLayout textTabStrip = (SmartTabLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.viewpagertextsticker);
        // Swiping is disabled, so pages change only through tab clicks.
        textStickerPager.setPagingEnabled(false);
        textTabStrip.setDividerColors(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.transparent));
        LayoutInflater inflater = LayoutInflater.from(textTabStrip.getContext());

        // Positions 0 to 2 get Color, Style and Shadow. Any other position throws, so the page
        // count must stay at the three pages added below.
        textTabStrip.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabView = inflater.inflate(com.galvabex.collage.maker.photo.editor.R.layout.custom_tab_text_layout, container, false);
                ImageView icon = (ImageView) tabView.findViewById(com.galvabex.collage.maker.photo.editor.R.id.imgIcon);
                TextView tabTitle = (TextView) tabView.findViewById(com.galvabex.collage.maker.photo.editor.R.id.tabtext);
                switch (position) {
                    case 0:
                        icon.setImageResource(com.galvabex.collage.maker.photo.editor.R.drawable.ic_f_color);
                        tabTitle.setText("Color");
                        break;
                    case 1:
                        icon.setImageResource(com.galvabex.collage.maker.photo.editor.R.drawable.ic_f_style);
                        tabTitle.setText("Style");
                        break;
                    case 2:
                        icon.setImageResource(com.galvabex.collage.maker.photo.editor.R.drawable.ic_f_shadow);

                        tabTitle.setText("Shadow");
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tabView;
            }
        });


        // All three pages use the same fragment class and title. The visible tab labels come from
        // the custom tab provider instead.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of("Fragment_Text", TextEditFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", TextEditFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", TextEditFragment.class));

        FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        textStickerPager.setAdapter(pagerAdapter);
        textTabStrip.setViewPager(textStickerPager);

        // The pager opens on the Style page.
        textStickerPager.setCurrentItem(1, true);
        textTabStrip.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {

                // Choosing Style or Shadow takes the text field out of editing through
                // TextEditFragment. The Color tab leaves it as it is.
                if (position == 1 || position == 2) {
                    TextEditFragment.disableEditText(inputMethodManager, textInput);
                }
            }
        });
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Clearing the selection makes the next addTextSticker create a new sticker
                // instead of editing the deleted one.
                if (sticker instanceof TextSticker) {
                    selectedTextSticker = null;
                    stickerView.invalidate();
                }

            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // Tapping a text sticker makes it the target of later edits. If the filter panel
                // is open, the tap only closes it. Otherwise all panels are hidden and the text
                // edit layout is shown.
                if (sticker instanceof TextSticker) {
                    stickerView.selectSticker(sticker);
                    stickerView.invalidate();
                    selectedTextSticker = (TextSticker) sticker;
                    // The static typeface choice is reset so it does not carry over to the next
                    // sticker created.
                    TextEditFragment.selectedTypeface = null;

                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        filterLayout.setVisibility(View.GONE);
                    } else if (textEditLayout.getVisibility() == View.GONE) {
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                        textEditLayout.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }
        });

    }

    /**
     * Click handler for confirming text. It sizes the helper background view to the text field,
     * then, if text was entered, either restyles selectedTextSticker or creates, adds and selects
     * a new TextSticker. It then restores the helper view, hides the keyboard and shows the text
     * edit panel. Backgrounds come from static TextEditFragment settings.
     */
    public void addTextSticker(View view) {
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
        View viewBackground = findViewById(com.galvabex.collage.maker.photo.editor.R.id.viewBG);
        String text = textInput.getText().toString();

        // Measured size of the text field. When a background is enabled it must be laid out,
        // because a zero width or height makes the bitmap creation below throw.
        int widthPx = textInput.getMeasuredWidth();
        int heightPx = textInput.getMeasuredHeight();

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewBackground.getLayoutParams();
        rlp.height = heightPx;
        rlp.width = widthPx;

        viewBackground.setLayoutParams(rlp);
        viewBackground.requestLayout();

        // Empty text skips all sticker work, but the keyboard and panels are still updated below.
        if (!textInput.getText().toString().equals("")) {

            if (selectedTextSticker != null) {
                selectedTextSticker.setText(text);
                selectedTextSticker.setTypeface(textInput.getTypeface());
                selectedTextSticker.setColor(textInput.getCurrentTextColor());

                // A transparent drawable is used unless the fragment has enabled a background.
                Drawable drawableText = ContextCompat.getDrawable(activity, com.galvabex.collage.maker.photo.editor.R.drawable.transparent_background);
                if (TextEditFragment.backgroundEnabled == true) {
                    if (TextEditFragment.backgroundType == 0) {
                        Drawable drawableStroke = activity.getResources().getDrawable(com.galvabex.collage.maker.photo.editor.R.drawable.stroke_rect);
                        // The same color is used as both multiply and add, so a black pixel
                        // becomes exactly that color (0 * mul + add).
                        drawableStroke.setColorFilter(new LightingColorFilter(TextEditFragment.backgroundValue, TextEditFragment.backgroundValue));
                        int width = drawableStroke.getIntrinsicWidth();
                        // Shape drawables without a fixed size report -1. Clamping to 1 keeps
                        // createBitmap's arguments positive before the bitmap is scaled up to the
                        // text size.
                        width = width > 0 ? width : 1;
                        int height = drawableStroke.getIntrinsicHeight();
                        height = height > 0 ? height : 1;
                        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mutableBitmap);
                        drawableStroke.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawableStroke.draw(canvas);
                        Bitmap finalBitmap = Bitmap.createScaledBitmap(mutableBitmap, widthPx, heightPx, true);
                        drawableText = new BitmapDrawable(getResources(), finalBitmap);
                        // Opacity is a percentage converted to an alpha value: 50 becomes
                        // round(127.5) = 128.
                        drawableText.setAlpha(Math.round((TextEditFragment.backgroundOpacity / 100f) * 255f));
                    } else {
                        // In this branch backgroundValue is a drawable resource id decoded as a
                        // pattern, while type 0 treats it as a color.
                        Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), TextEditFragment.backgroundValue);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), patternBitmap);
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBackground.setBackgroundDrawable(bd);
                        Bitmap backgroundBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(backgroundBitmap);
                        // The helper view is laid out at its current bounds and drawn into a
                        // bitmap the size of the text field, which captures the repeated pattern
                        // tile.
                        viewBackground.layout(viewBackground.getLeft(), viewBackground.getTop(), viewBackground.getRight(), viewBackground.getBottom());
                        viewBackground.draw(canvas);
                        drawableText = new BitmapDrawable(getResources(), backgroundBitmap);
                        drawableText.setAlpha(Math.round((TextEditFragment.backgroundOpacity / 100f) * 255f));
                    }
                }
                // For an existing sticker, the drawable, shadow and alpha are all refreshed before
                // the text is refitted to the sticker's bounds.
                selectedTextSticker.setDrawable(drawableText);
                selectedTextSticker.setShadowLayer(TextEditFragment.shadowRadius, TextEditFragment.shadowDx, TextEditFragment.shadowDy, TextEditFragment.shadowColor);
                selectedTextSticker.setAlpha(textInput.getPaint().getAlpha());
                selectedTextSticker.fitTextToBounds();

            } else {
                Drawable drawableText = ContextCompat.getDrawable(activity, com.galvabex.collage.maker.photo.editor.R.drawable.transparent_background);
                if (TextEditFragment.backgroundEnabled == true) {
                    if (TextEditFragment.backgroundType == 0) {
                        Drawable drawableStroke = activity.getResources().getDrawable(com.galvabex.collage.maker.photo.editor.R.drawable.stroke_rect);
                        drawableStroke.setColorFilter(new LightingColorFilter(TextEditFragment.backgroundValue, TextEditFragment.backgroundValue));
                        int width = drawableStroke.getIntrinsicWidth();
                        width = width > 0 ? width : 1;
                        int height = drawableStroke.getIntrinsicHeight();
                        height = height > 0 ? height : 1;
                        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(mutableBitmap);
                        drawableStroke.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawableStroke.draw(canvas);
                        Bitmap finalBitmap = Bitmap.createScaledBitmap(mutableBitmap, widthPx, heightPx, true);
                        drawableText = new BitmapDrawable(getResources(), finalBitmap);
                    } else {
                        Bitmap patternBitmap = BitmapFactory.decodeResource(getResources(), TextEditFragment.backgroundValue);
                        BitmapDrawable bd = new BitmapDrawable(getResources(), patternBitmap);
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBackground.setBackgroundDrawable(bd);
                        Bitmap backgroundBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(backgroundBitmap);
                        viewBackground.layout(viewBackground.getLeft(), viewBackground.getTop(), viewBackground.getRight(), viewBackground.getBottom());
                        viewBackground.draw(canvas);
                        drawableText = new BitmapDrawable(getResources(), backgroundBitmap);
                    }
                    drawableText.setAlpha(Math.round((TextEditFragment.backgroundOpacity / 100f) * 255f));
                }

                // A new sticker gets its drawable and text and is fitted before it is added. It
                // then becomes selectedTextSticker, so the next confirm edits it.
                newTextSticker = new TextSticker(activity);
                newTextSticker.setDrawable(drawableText);
                newTextSticker.setText(text);
                newTextSticker.fitTextToBounds();
                stickerView.addSticker(newTextSticker);

                selectedTextSticker = newTextSticker;

                // A typeface chosen in the fragment wins. Otherwise the text field's current
                // typeface is copied.
                if (TextEditFragment.selectedTypeface != null) {
                    selectedTextSticker.setTypeface(TextEditFragment.selectedTypeface);
                } else {
                    selectedTextSticker.setTypeface(textInput.getTypeface());
                }
                selectedTextSticker.setShadowLayer(TextEditFragment.shadowRadius, TextEditFragment.shadowDx, TextEditFragment.shadowDy, TextEditFragment.shadowColor);

                // Color type 0 takes the fragment's solid text color. Any other type copies the
                // text field's hint color.
                if (TextEditFragment.textColorType == 0) {
                    selectedTextSticker.setColor(TextEditFragment.textColor);
                } else {
                    selectedTextSticker.setColor(textInput.getCurrentHintTextColor());
                }
                // Opacity percent to alpha, for example 100 becomes 255.
                selectedTextSticker.setAlpha(Math.round((TextEditFragment.opacity / 100f) * 255f));
            }
            stickerView.invalidate();
            StickerView.textStickerEdited = true;

            // The helper view goes back to wrap_content, so the forced size is used only while
            // rendering the background.
            viewBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewBackground.requestLayout();
        }
        // Whatever happened above, the field leaves editing mode and the entry strip closes.
        TextEditFragment.disableEditText(inputMethodManager, textInput);

        if (statusTextLayout.getVisibility() == View.VISIBLE) {
            statusTextLayout.setVisibility(View.GONE);
        }

        if (textEditLayout.getVisibility() == View.GONE) {
            textEditLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires save, the seven seek bars, color and gradient picks, and the sticker download button.
     */
    private void setupListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();

            }
        });
        // All seven bars share this activity as listener and are told apart by view id in
        // onProgressChanged.
        blurSeekBar.setOnSeekBarChangeListener(this);
        lightnessSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        warmthSeekBar.setOnSeekBarChangeListener(this);
        saturationSeekBar.setOnSeekBarChangeListener(this);
        angleSeekBar.setOnSeekBarChangeListener(this);
        zoomSeekBar.setOnSeekBarChangeListener(this);

        // A color pick replaces the backdrop with a solid color and turns the blur toggle off.
        // blurredBitmap is kept, so switching blur back on restores it. Failures are logged to
        // Crashlytics.
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
            try {
                setBackgroundColorValue(colorList.get(position));
                colorAdapter.setSelectedPosition(position);
                blurText.setText("Off");
                blurSeekBar.setEnabled(false);

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log(e.getMessage());

            }
            }
        }));


        // Decodes the tapped asset "gradient/<name>" and sets it as backImage's background. If the
        // open fails, the stream stays null and decoding proceeds with it.
        gradientRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                InputStream ims = null;
                try {
                    Log.d("gradientpath", "gradient/" + gradientNames.get(position));
                    ims = assetManager.open("gradient/" + gradientNames.get(position));
                } catch (IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.getMessage());

                }
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                try {
                    if (ims != null) ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                gradientDrawable = new BitmapDrawable(getResources(), bitmap);
                // The image drawable is cleared because an ImageView draws its image over its
                // background.
                backImage.setImageDrawable(null);
                backImage.setBackground(gradientDrawable);
                gradientAdapter.setSelectedPosition(String.valueOf(position));
                gradientAdapter.notifyDataSetChanged();
                blurSeekBar.setEnabled(false);
                blurText.setText("Off");
            }
        }));

        // Needs a network connection. Request code 259 is handled in onActivityResult, which
        // reloads the category so new downloads appear.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ColorUtils.isNetworkAvailable(Photo_Editor_Activity.this)) {
                    Intent downloadStickerIntent = new Intent(Photo_Editor_Activity.this, Sticker_Download_From_Server_Activity.class);
                    downloadStickerIntent.putExtra("stickerdirectoryname", stickerDirectoryName);
                    downloadStickerIntent.putExtra("stickerDirectoryposition", stickerPosition);
                    startActivityForResult(downloadStickerIntent, 259);
                } else {
                    Toast.makeText(Photo_Editor_Activity.this, "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Acts only when the blur panel is hidden, so tapping an open panel's button does nothing. The
     * three option buttons differ only in their background drawable, because every text color is
     * set to the same value.
     */
    public void BlurImageClick(View view) {
        if (blurOptionsLayout.getVisibility() == View.GONE) {
            blurButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonselected);
            blurButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            colorButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonunselected);
            colorButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            gradientButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonunselected);
            gradientButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            blurOptionsLayout.setVisibility(View.VISIBLE);
            colorOptionsLayout.setVisibility(View.GONE);
            gradientOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as BlurImageClick, selecting the solid color panel.
     */
    public void ColorImageClick(View view) {
        if (colorOptionsLayout.getVisibility() == View.GONE) {

            blurButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonunselected);
            blurButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            colorButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonselected);
            colorButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            gradientButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonunselected);
            gradientButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            blurOptionsLayout.setVisibility(View.GONE);
            colorOptionsLayout.setVisibility(View.VISIBLE);
            gradientOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the gradient panel reloads the asset names and builds a fresh adapter, so click
     * positions always match the current list.
     */
    public void GradientImageClick(View view) {
        if (gradientOptionsLayout.getVisibility() == View.GONE) {

            gradientNames.clear();
            gradientNames = ColorUtils.getAssetFileNames(activity, "gradient");
            gradientAdapter = new GradientAdapter(activity, gradientNames);
            gradientRecycler.setAdapter(gradientAdapter);

            blurButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonunselected);
            blurButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            colorButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonunselected);
            colorButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            gradientButton.setBackgroundResource(com.galvabex.collage.maker.photo.editor.R.drawable.roundedbuttonselected);
            gradientButton.setTextColor(getResources().getColor(com.galvabex.collage.maker.photo.editor.R.color.footer_btn_normal_color));

            blurOptionsLayout.setVisibility(View.GONE);
            colorOptionsLayout.setVisibility(View.GONE);
            gradientOptionsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each argument is a color resource id resolved through ContextCompat and applied to an icon
     * and its label. Callers pass selectedTint for exactly one ratio and normalTint for the rest.
     */
    public void tintRatioIcons(int ratio_1_to_1, int ratio_4_to_5, int ratio_5_to_4,
                               int ratio_3_to_4, int ratio_4_to_3, int ratio_9_to_16, int ratio_16_to_9) {

        ratio1_1Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_1_to_1));
        ratio1_1Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_1_to_1));

        ratio4_5Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_4_to_5));
        ratio4_5Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_4_to_5));

        ratio5_4Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_5_to_4));
        ratio5_4Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_5_to_4));

        ratio3_4Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_3_to_4));
        ratio3_4Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_3_to_4));

        ratio4_3Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_4_to_3));
        ratio4_3Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_4_to_3));

        ratio9_16Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_9_to_16));
        ratio9_16Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_9_to_16));

        ratio16_9Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), ratio_16_to_9));
        ratio16_9Text.setTextColor(ContextCompat.getColor(getApplicationContext(), ratio_16_to_9));

    }

    /**
     * Same scheme as tintRatioIcons for the rotate, flip and zoom controls.
     */
    public void tintRotateIcons(int rotate_left, int rotate_right,
                                int flip_horizontal, int flip_vertical, int zoom) {

        rotateLeftImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), rotate_left));
        rotateLeftText.setTextColor(ContextCompat.getColor(getApplicationContext(), rotate_left));

        rotateRightImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), rotate_right));
        rotateRightText.setTextColor(ContextCompat.getColor(getApplicationContext(), rotate_right));

        flipHorizontalImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), flip_horizontal));
        flipHorizontalText.setTextColor(ContextCompat.getColor(getApplicationContext(), flip_horizontal));

        flipVerticalImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), flip_vertical));
        flipVerticalText.setTextColor(ContextCompat.getColor(getApplicationContext(), flip_vertical));

        zoomImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), zoom));
        zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), zoom));
    }


    /**
     * Every ImageRatio method follows this sequence. It stores the ratio and shows a blocking
     * dialog, then highlights the button and sets the frame's dimension ratio through a
     * ConstraintSet. After one second it copies backImage's new size to originalImage and closes
     * the dialog.
     */
    public void ImageRatio1_1(View view) {
        ratio = "1:1";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The dialog window is given the fullscreen flag.
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "1:1");
        constraintSet.applyTo(parentLayout);

        // The one-second delay lets the constraint change lay out before backImage's size is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Same sequence as ImageRatio1_1 with a portrait 4:5 frame and the second icon highlighted.
     */
    public void ImageRatio4_5(View view) {
        ratio = "4:5";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "4:5");
        constraintSet.applyTo(parentLayout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Same sequence with a landscape 5:4 frame and the third icon highlighted.
     */
    public void ImageRatio5_4(View view) {
        ratio = "5:4";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "5:4");
        constraintSet.applyTo(parentLayout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Same sequence with a portrait 3:4 frame and the fourth icon highlighted.
     */
    public void ImageRatio3_4(View view) {
        ratio = "3:4";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "3:4");
        constraintSet.applyTo(parentLayout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Same sequence with a landscape 4:3 frame and the fifth icon highlighted.
     */
    public void ImageRatio4_3(View view) {
        ratio = "4:3";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "4:3");
        constraintSet.applyTo(parentLayout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Same sequence with a tall 9:16 frame and the sixth icon highlighted.
     */
    public void ImageRatio9_16(View view) {
        ratio = "9:16";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "9:16");
        constraintSet.applyTo(parentLayout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Same sequence with a wide 16:9 frame and the last icon highlighted.
     */
    public void ImageRatio16_9(View view) {
        ratio = "16:9";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        tintRatioIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint);
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parentLayout);
        constraintSet.setDimensionRatio(frameLayout.getId(), "16:9");
        constraintSet.applyTo(parentLayout);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int imgWidth = backImage.getWidth();
                int imgHeight = backImage.getHeight();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                originalImage.setLayoutParams(layoutParams);

                AppConstants.dismissDialog(progressDialog);
            }
        }, 1000);
    }

    /**
     * Rotates ten degrees anticlockwise from the current rotation truncated to an int, so 25.5
     * becomes 15. The angle slider is not moved, and the next drag sets rotation to its own value
     * again.
     */
    public void BtnRotateLClick(View view) {
        tintRotateIcons(AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
        rotateTo((int) originalImage.getRotation() - 10);
        zoomText.setVisibility(View.GONE);
        rotateText.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.GONE);
    }

    /**
     * Same as BtnRotateLClick but adds ten degrees.
     */
    public void BtnRotateRClick(View view) {
        tintRotateIcons(AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint);
        rotateTo((int) originalImage.getRotation() + 10);
        zoomText.setVisibility(View.GONE);
        rotateText.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.GONE);
    }

    /**
     * Mirrors the image left to right and switches the controls back to the rotate view.
     */
    public void BtnFlipHClick(View view) {
        tintRotateIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint, AppConstants.normalTint);
        flipImageHorizontal();
        zoomText.setVisibility(View.GONE);
        rotateText.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.GONE);
    }

    public void BtnFlipVClick(View view) {
        tintRotateIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint, AppConstants.normalTint);
        flipImageVertical();
        zoomText.setVisibility(View.GONE);
        rotateText.setVisibility(View.VISIBLE);
        zoomSeekBar.setVisibility(View.GONE);
    }

    /**
     * Mirrors the bitmap currently shown, filters included, and separately mirrors currentBitmap.
     * The cast requires the drawable to have been set as a bitmap. currentBitmap must be non-null,
     * which holds only after loading finishes.
     */
    public void flipImageHorizontal() {

        Drawable drawable = originalImage.getDrawable();
        originalImage.setImageBitmap(mirrorBitmapHorizontal((BitmapDrawable) drawable.getCurrent()));

        currentBitmap = mirrorHorizontal(currentBitmap);
    }

    /**
     * A preScale of -1 on x flips across the vertical axis. createBitmap returns a new bitmap of
     * the same size, and smoothing is off because a pure flip maps pixels exactly.
     */
    public Bitmap mirrorHorizontal(Bitmap original) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap flippedBitmap = Bitmap.createBitmap(original, 0, 0,
                original.getWidth(), original.getHeight(), matrix,
                false);
        return flippedBitmap;
    }

    /**
     * Same as mirrorHorizontal with y negated, flipping top to bottom.
     */
    public Bitmap mirrorVertical(Bitmap original) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap flippedBitmap = Bitmap.createBitmap(original, 0, 0,
                original.getWidth(), original.getHeight(), matrix,
                false);
        return flippedBitmap;
    }


    public void flipImageVertical() {
        Drawable drawable = originalImage.getDrawable();
        originalImage.setImageBitmap(mirrorBitmapVertical((BitmapDrawable) drawable.getCurrent()));
        currentBitmap = mirrorVertical(currentBitmap);

    }

    /**
     * Returns null when the drawable holds no bitmap, in which case the caller clears the image.
     */
    public Bitmap mirrorBitmapHorizontal(BitmapDrawable srcBitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap bitmap = srcBitmapDrawable.getBitmap();
        if (bitmap == null)
            return null;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public Bitmap mirrorBitmapVertical(BitmapDrawable srcBitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap bitmap = srcBitmapDrawable.getBitmap();
        if (bitmap == null)
            return null;
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }


    /**
     * Sets an absolute rotation of the view around its pivot. The bitmap itself is unchanged.
     */
    public void rotateTo(int degrees) {
        originalImage.setRotation(degrees);
    }

    private void setRotationAngle(int progress) {

        // The seek bar runs from 0 to 360 and maps to -180..180 degrees
        int angle = progress - 180;
        // Example: progress 200 gives 20 degrees and the label "20".
        originalImage.setRotation(angle);
        angleText.setText(String.valueOf(angle));
    }

    /**
     * Progress is a percentage scale. 150 gives 1.5x and the label (150 - 100) / 2 = 25, and 50
     * gives 0.5x and -25. Values of 10 or less leave the scale unchanged, but the label still
     * updates. Integer division drops odd remainders, so 101 shows 0.
     */
    private void setZoom(int scale) {

        if (scale > 10) {
            float finalScale = scale / 100f;
            originalImage.setScaleY(finalScale);
            originalImage.setScaleX(finalScale);
        }
        String zoomPercentage = String.valueOf((scale - 100) / 2);
        zoomText.setText(zoomPercentage);
    }

    /**
     * Assigned in bindViews and toggled by setSectionVisibility.
     */
    View fitLayout, blurLayout;

    /**
     * Maps tab positions to actions: 0 ratio, 1 blur, 2 adjust, 3 filters, 4 crop, 5 rotate, 6
     * bubble texts, 7 stickers, 8 add text. Panel tabs show one section and slide the top menu up.
     * Crop and text hide the menu and return early.
     */
    public void setupTabLayout() {
        tabLayout = (TabLayout) findViewById(com.galvabex.collage.maker.photo.editor.R.id.tablayout);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A white indicator marks an open panel. The tab_indicator_color is restored
                // wherever the panel closes.
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                switch (tab.getPosition()) {
                    case 0:
                        setSectionVisibility(AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                        break;
                    case 1:
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                        break;
                    case 2:
                        // setSectionVisibility's argument order is fit, blur, filter, adjust,
                        // sticker, rotate, bubble, so adjust is the fourth argument here.
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                        break;
                    case 3:
                        // The filter list gets a new adapter every time the tab is selected.
                        filterAdapter = new FilterAdapter(activity, ColorUtils.getFilterEffects());
                        filterRecycler.setAdapter(filterAdapter);
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                        break;
                    case 4:
                        topMenu.startAnimation(slideDownAnimation);
                        topMenu.setVisibility(View.GONE);

                        // Whatever is displayed in the foreground, filters and flips included, is
                        // passed to the crop screen through a static field. The result comes back
                        // under request code 260.
                        AppConstants.cropBitmap = ((BitmapDrawable) originalImage.getDrawable().getCurrent()).getBitmap();
                        Intent intent = new Intent(getApplicationContext(), Image_Crop_Activity.class);
                        startActivityForResult(intent, 260);
                        // Returning skips the shared slide-up below, so the top menu stays hidden.
                        return;
                    case 5:
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone);
                        break;
                    case 6:
                        // Bubble texts load only once, while the list is still empty.
                        if (bubbleTexts.size() == 0) {
                            bubbleTexts = ColorUtils.getBubbleTexts();
                            bubbleAdapter = new ItemSelectionListener(activity, bubbleTexts);
                            bubbleTextRecycler.setAdapter(bubbleAdapter);
                        }
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible);
                        break;
                    case 7:
                        // Sticker categories are cached in a static list and loaded only when it
                        // is empty. The adapter is rebuilt each time.
                        if (AppConstants.cachedItems.size() == 0) {
                            AppConstants.cachedItems = ColorUtils.loadCachedItems();
                        }
                        stickerAdapter = new StickerAdapter(activity, AppConstants.cachedItems);
                        stickerRecycler.setAdapter(stickerAdapter);
                        setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone);
                        break;
                    case 8:
                        topMenu.startAnimation(slideDownAnimation);
                        topMenu.setVisibility(View.GONE);
                        // Resets the static text style, opens the entry strip with default styling
                        // and clears the selected sticker, so confirming creates a new text
                        // sticker.
                        TextEditFragment.backgroundEnabled = false;
                        TextEditFragment.selectedTypeface = null;
                        statusTextLayout.setVisibility(View.VISIBLE);
                        TextEditFragment.enableEditText(inputMethodManager, textInput);
                        TextEditFragment.applyDefaultStyle(textInput, activity);
                        selectedTextSticker = null;
                        return;
                    default:
                        return;
                }
                // Shared ending for panel tabs: the menu slides up with the chosen section
                // visible.
                topMenu.startAnimation(slideUpAnimation);
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // TabLayout does not call onTabSelected again for the current tab. Reselecting
            // therefore toggles: an open menu closes with every section hidden, and a closed one
            // reopens with that tab's section. Crop and add-text simply repeat their action.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            setSectionVisibility(AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Reselecting crop opens the crop screen again with the current foreground
                    // bitmap.
                    case 4:
                        topMenu.startAnimation(slideDownAnimation);
                        topMenu.setVisibility(View.GONE);
                        AppConstants.cropBitmap = ((BitmapDrawable) originalImage.getDrawable().getCurrent()).getBitmap();
                        Intent intent = new Intent(getApplicationContext(), Image_Crop_Activity.class);
                        startActivityForResult(intent, 260);
                        break;
                    case 5:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 6:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            if (bubbleTexts.size() == 0) {
                                bubbleTexts = ColorUtils.getBubbleTexts();
                                bubbleAdapter = new ItemSelectionListener(activity, bubbleTexts);
                                bubbleTextRecycler.setAdapter(bubbleAdapter);
                            }
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 7:
                        if (topMenu.getVisibility() == View.VISIBLE) {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideDownAnimation);
                            topMenu.setVisibility(View.GONE);
                        } else {
                            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.white));
                            if (AppConstants.cachedItems.size() == 0) {
                                AppConstants.cachedItems = ColorUtils.loadCachedItems();
                            }
                            stickerAdapter = new StickerAdapter(activity, AppConstants.cachedItems);
                            stickerRecycler.setAdapter(stickerAdapter);
                            setSectionVisibility(AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionGone, AppConstants.sectionVisible, AppConstants.sectionGone, AppConstants.sectionGone);
                            topMenu.startAnimation(slideUpAnimation);
                            topMenu.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Reselecting add-text resets the entry strip just as the first selection
                    // does.
                    case 8:
                        topMenu.startAnimation(slideDownAnimation);
                        topMenu.setVisibility(View.GONE);
                        TextEditFragment.backgroundEnabled = false;
                        TextEditFragment.selectedTypeface = null;
                        statusTextLayout.setVisibility(View.VISIBLE);
                        TextEditFragment.enableEditText(inputMethodManager, textInput);
                        TextEditFragment.applyDefaultStyle(textInput, activity);
                        selectedTextSticker = null;
                        break;
                    default:
                }
            }
        });


    }

    /**
     * Each argument is a View visibility constant applied to one section. Callers show at most one
     * section and hide the rest.
     */
    public void setSectionVisibility(int fitLayoutVis, int blurLayoutVis, int filterLayoutVis, int adjustLayoutVis,
                                     int stickerLayoutVis, int rotateLayoutVis, int bubbleLayoutVis) {
        fitLayout.setVisibility(fitLayoutVis);
        blurLayout.setVisibility(blurLayoutVis);
        filterLayout.setVisibility(filterLayoutVis);
        adjustLayout.setVisibility(adjustLayoutVis);
        stickerLayout.setVisibility(stickerLayoutVis);
        rotateLayout.setVisibility(rotateLayoutVis);
        bubbleTextLayout.setVisibility(bubbleLayoutVis);
    }

    /**
     * Replaces gpuImage's filter with the chosen preset and re-renders from sourceBitmap. The next
     * adjust slider change installs the adjust group in its place. The backdrop is re-filtered
     * only while blur is on.
     */
    @Override
    public void onFilterSelected(int filterId) {
        gpuImage.setFilter(ColorUtils.getFilter(filterId, activity));
        originalImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(sourceBitmap));

        if (blurText.getText().equals("On")) {
            if (blurredBitmap != null) {
                backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(blurredBitmap));
            } else {
                backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(originalBitmap));
            }
        }
    }

    /**
     * Blurs off the UI thread. blurredBitmap is written on the worker thread, before onPostExecute
     * shows the result through the current GPU filter and closes the dialog.
     */
    public class BlurTask extends AsyncTask<String, Void, Void> {

        Bitmap source, result;
        int radius;

        public BlurTask(int radius, Bitmap source) {
            this.radius = radius;
            this.source = source;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            blurDialog.setCancelable(false);
            blurDialog.setCanceledOnTouchOutside(false);
            blurDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Scale 1.0 blurs at full size with the slider's radius.
            result = BitmapUtils.blurBitmap(source, 1.0f, radius);
            blurredBitmap = result;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            backImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(result));
            backImage.invalidate();
            AppConstants.dismissDialog(blurDialog);
        }
    }

    /**
     * Tapping a bubble design resolves its thumbnail drawable, then asks for text and color in a
     * style dialog. On confirm, a centered BubbleTextSticker is added at the top position and
     * becomes selectedBubbleText.
     */
    @Override
    public void onItemSelected(int position) {
        // The drawable is resolved before the dialog opens and captured for the callback.
        final Drawable d = ContextCompat.getDrawable(this, bubbleTexts.get(position).getThumb());

        TextStyleDialogs.create(this).show(new TextStyleDialogs.TextStyleCallback() {
            @Override
            public void onStyleSelected(String text, int textColor) {

                BubbleTextSticker sticker = new BubbleTextSticker(getApplicationContext());
                sticker.setDrawable(d);
                sticker.setText(text);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.setTextColor(textColor);
                sticker.update();
                bubbleStickerView.addSticker(sticker, BubbleSticker.TOP);
                selectedBubbleText = sticker;

            }
        });
    }

    /**
     * Builds an opaque color from hue in degrees and saturation and value from 0 to 1. For example
     * hsvColor(120, 1, 1) is pure green, 0xFF00FF00.
     */
    public int hsvColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Fills the palette in three groups: 37 hues times three tints (111), then the same hues times
     * two darker shades (74), then 11 grays from black at value 0 to white at value 1, for 196
     * entries. The order must stay stable because clicks index it by position.
     */
    public void buildColorList() {
        for (int i = 0; i <= 360; i += 10) {
            colorList.add(hsvColor(i, 0.25f, 1f));
            colorList.add(hsvColor(i, 0.5f, 1f));
            colorList.add(hsvColor(i, 0.75f, 1f));
        }

        for (int i = 0; i <= 360; i += 10) {
            colorList.add(hsvColor(i, 1f, 0.5f));
            colorList.add(hsvColor(i, 1f, 0.75f));
        }

        for (int i = 0; i <= 10; i++) {
            colorList.add(hsvColor(0, 0f, i / 10f));
        }
    }

    /**
     * The image drawable is cleared so the solid background color shows through.
     */
    public void setBackgroundColorValue(@ColorInt int colorValue) {
        backImage.setImageDrawable(null);
        backImage.setBackgroundColor(colorValue);
    }

    /**
     * Closes the text edit panel and restores the closed-panel indicator color.
     */
    public void OpcityTextLayoutClose(View view) {
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
        textEditLayout.setVisibility(View.GONE);
    }





    /**
     * The toolbar's up arrow goes through onBackPressed, so it gets the same panel-closing and
     * unsaved-changes handling. Any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Only hides the top menu. Changes made in the panels are already applied live.
     */
    public void saveLayout(View view) {
        topMenu.startAnimation(slideDownAnimation);
        topMenu.setVisibility(View.GONE);
    }

    /**
     * Toggles the blur backdrop. Off disables the slider and clears the image, leaving any color
     * or gradient background. On re-enables the slider and shows blurredBitmap without the GPU
     * filter.
     */
    public void blurGone(View view) {
        if (blurText.getText().equals("On")) {
            blurText.setText("Off");
            blurSeekBar.setEnabled(false);
            backImage.setImageDrawable(null);
        } else {
            blurText.setText("On");
            blurSeekBar.setEnabled(true);
            backImage.setImageBitmap(blurredBitmap);
        }
    }

    /**
     * Switches the rotate panel to zoom mode: zoom label and slider are shown, and the angle and
     * rotate views are hidden.
     */
    public void zoomBtn(View view) {
        tintRotateIcons(AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.normalTint, AppConstants.selectedTint);
        angleText.setVisibility(View.GONE);
        zoomText.setVisibility(View.VISIBLE);
        rotateText.setVisibility(View.GONE);
        zoomSeekBar.setVisibility(View.VISIBLE);
        angleSeekBar.setVisibility(View.GONE);
    }

    /**
     * Captures mainLayout as drawn, upscales narrow captures and saves the result. It then shows
     * the ad or opens the share screen. Both sticker views are locked for the capture and unlocked
     * again before returning. Any exception is printed and swallowed, leaving imageSaved false if
     * the failure came before the file was written.
     */
    public void saveImage() {
        try {

            if (!stickerView.isLocked()) {
                stickerView.setLocked(true);
            }
            if (!bubbleStickerView.isLocked()) {
                bubbleStickerView.setLocked(true);
            }

            mainLayout.setDrawingCacheEnabled(true);

            // The drawing cache holds mainLayout as currently rendered.
            Bitmap image = mainLayout.getDrawingCache();

            Bitmap scaledBitmap;
            int newWidth = 1000;
            int newHeight = 1000;
            int finalWidth, finalHeight;

            // Example: a 720x900 capture is narrower than 1000 and portrait, with aspect 0.8, so
            // it becomes 800x1000. A 900x600 capture has aspect 1.5 and becomes 1000x667. A
            // capture at least 1000 wide keeps its size whatever its height.
            float aspectRatio = (float) image.getWidth() / image.getHeight();

            // Images narrower than 1000px are scaled so that their longer side is 1000px
            if (image.getWidth() >= 1000) {
                finalWidth = image.getWidth();
                finalHeight = image.getHeight();
            } else {

                if (image.getWidth() < image.getHeight()) {
                    finalWidth = Math.round(newWidth * aspectRatio);
                    finalHeight = 1000;
                } else {
                    finalWidth = 1000;
                    finalHeight = Math.round(newHeight / aspectRatio);
                }
            }

            Matrix matrix = new Matrix();
            matrix.postScale(finalWidth / (float) image.getWidth(), finalHeight / (float) image.getHeight());
            // Filtering is on so the upscaled pixels are smoothed.
            scaledBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);

            savedImagePath = BitmapUtils.saveBitmap(activity, scaledBitmap, getResources()
                    .getString(com.galvabex.collage.maker.photo.editor.R.string.save_image_name_2));
            imageSaved = true;

            // With an ad ready, the share screen opens later from the ad's dismissal or
            // show-failure callback instead of here.
            if (interstitialAd != null) {
                showSaveAd();
            } else {
                try {
                    Intent photoShareIntent = new Intent(activity, Photo_Share_Activity.class);
                    photoShareIntent.putExtra(AppConstants.imagePathKey, savedImagePath);
                    startActivity(photoShareIntent);
                    Toast.makeText(activity, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(e.getMessage());

                }
            }


            // The sticker views are unlocked right after saving, even while the ad is still
            // pending.
            if (stickerView.isLocked()) {
                stickerView.setLocked(false);
            }
            if (bubbleStickerView.isLocked()) {
                bubbleStickerView.setLocked(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 259, from the download screen, reloads the current sticker category. Code 260 takes the
     * static cropped bitmap as the new source, shows it and re-applies the stored ratio with the
     * same one-second resize as the ratio buttons. Any non-OK result only restores the indicator
     * color and returns early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 259:
                    loadStickerCategory(stickerPosition);
                    break;

                case 260:
                    if(Image_Crop_Activity.croppedBitmap!=null){
                        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                        // Later filters and adjustments now render from the cropped image. The
                        // backdrop keeps its previous bitmap.
                        sourceBitmap = Image_Crop_Activity.croppedBitmap;
                        originalImage.setImageBitmap(sourceBitmap);

                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();

                        final ConstraintSet constraintSet = new ConstraintSet();
                        constraintSet.clone(parentLayout);
                        // The ratio last chosen is re-applied, because the cropped image may need
                        // the frame laid out again.
                        constraintSet.setDimensionRatio(frameLayout.getId(), ratio);
                        constraintSet.applyTo(parentLayout);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int imgWidth = backImage.getWidth();
                                int imgHeight = backImage.getHeight();
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                                originalImage.setLayoutParams(layoutParams);

                                AppConstants.dismissDialog(progressDialog);
                            }
                        }, 1000);
                    }
                    break;
            }

        } else {
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back handling closes layers in order: an open text panel first, then an open top menu. Only
     * then does it leave, at once if the image was saved, otherwise after a dialog. In that dialog
     * Yes finishes, No stays, and Save calls saveImage without finishing.
     */
    @Override
    public void onBackPressed() {
        // The exit path is reached only when neither text panel is showing.
        if (textEditLayout.getVisibility() == View.GONE && statusTextLayout.getVisibility() == View.GONE) {
            if (topMenu.getVisibility() == View.VISIBLE) {
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
                topMenu.startAnimation(slideDownAnimation);
                topMenu.setVisibility(View.GONE);
            } else {
                if (imageSaved) {
                    finish();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, com.galvabex.collage.maker.photo.editor.R.style.MyDialogTheme);
                    alertDialogBuilder.setTitle(getResources().getString(com.galvabex.collage.maker.photo.editor.R.string.alert_Title_text));
                    alertDialogBuilder
                            .setMessage(getResources().getString(com.galvabex.collage.maker.photo.editor.R.string.alert_Supporting_text))
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveImage();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        } else if (textEditLayout.getVisibility() == View.VISIBLE) {
            textEditLayout.setVisibility(View.GONE);
        } else if (statusTextLayout.getVisibility() == View.VISIBLE) {
            statusTextLayout.setVisibility(View.GONE);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, com.galvabex.collage.maker.photo.editor.R.color.tab_indicator_color));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Sticker
    public void setupBubbleStickers() {
        // Sets up the bubble sticker view with close, zoom and edit corner icons and prepares a
        // default transparent bubble text sticker. It then installs the listener that tracks
        // edits, deletions and taps of bubble text stickers.
        bubbleStickerView = (com.bubble.flying.sticker.StickerView) findViewById(com.galvabex.collage.maker.photo.editor.R.id.bubble_sticker_view);
        // Icon corners: close at left-top, zoom at right-bottom, edit at right-top. Each is given
        // an event from the sticker library.
        final BubbleIconSticker close = new BubbleIconSticker(ContextCompat.getDrawable(this, com.galvabex.collage.maker.photo.editor.R.drawable.sticker_ic_close), BubbleIconSticker.LEFT_TOP);
        close.setIconEvent(new CloseIconEvent());

        final BubbleIconSticker zoom = new BubbleIconSticker(ContextCompat.getDrawable(this, com.galvabex.collage.maker.photo.editor.R.drawable.sticker_ic_zoom), BubbleIconSticker.RIGHT_BOTTOM);
        zoom.setIconEvent(new ZoomIconEvent());

        final BubbleIconSticker edit = new BubbleIconSticker(ContextCompat.getDrawable(this, com.galvabex.collage.maker.photo.editor.R.drawable.sticker_ic_edit), BubbleIconSticker.RIGHT_TOP);
        edit.setIconEvent(new EditIconEvent());

        bubbleStickerView.setIcons(Arrays.asList(close, zoom, edit));
        bubbleStickerView.setBackgroundColor(Color.WHITE);
        bubbleStickerView.setLocked(false);
        bubbleStickerView.setConstrained(true);

        // A template bubble sticker with a transparent background, black centered text and layout
        // refreshed by update().
        bubbleTextSticker = new BubbleTextSticker(this);
        bubbleTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), com.galvabex.collage.maker.photo.editor.R.drawable.sticker_transparent_background));
        bubbleTextSticker.setTextColor(Color.BLACK);
        bubbleTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        bubbleTextSticker.update();

        bubbleStickerView.setOnStickerOperationListener(new com.bubble.flying.sticker.StickerView.OnBubbleStickerListener() {
            @Override
            public void onStickerAdded(@NonNull BubbleSticker sticker) {

            }

            // The edit icon reopens the style dialog for that sticker, keeps its current drawable
            // and replaces its text and color on confirm.
            @Override
            public void onStickerEditRequested(@NonNull BubbleSticker sticker) {
                if (sticker instanceof BubbleTextSticker) {
                    selectedBubbleText = (BubbleTextSticker) sticker;
                    Drawable d = selectedBubbleText.getDrawable();
                    TextStyleDialogs.create(Photo_Editor_Activity.this).show(new TextStyleDialogs.TextStyleCallback() {
                        @Override
                        public void onStyleSelected(String text, int textColor) {
                            // Checked at confirm time because the sticker may have been deleted
                            // while the dialog was open.
                            if (selectedBubbleText != null) {
                                selectedBubbleText.setDrawable(d);
                                selectedBubbleText.setText(text);
                                selectedBubbleText.setTextColor(textColor);
                                selectedBubbleText.update();
                            }
                            bubbleStickerView.invalidate();
                        }
                    });
                }
            }

            @Override
            public void onStickerDeleted(@NonNull BubbleSticker sticker) {
                if (sticker instanceof BubbleTextSticker) {
                    selectedBubbleText = null;
                    bubbleStickerView.invalidate();
                }

            }

            @Override
            public void onStickerDragFinished(@NonNull BubbleSticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull BubbleSticker sticker) {
                // A tap selects the bubble sticker and redraws so its selection shows.
                if (sticker instanceof BubbleTextSticker) {
                    bubbleStickerView.selectSticker(sticker);
                    bubbleStickerView.invalidate();
                }
            }

            @Override
            public void onStickerTouchedDown(@NonNull BubbleSticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull BubbleSticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull BubbleSticker sticker) {

            }
        });
    }


    /**
     * Static entry point that adds a drawable sticker to the static stickerView. It requires
     * onCreate to have run so the view is set.
     */
    public static void addDrawableSticker(Drawable d) {
        stickerView.addSticker(new DrawableSticker(d));
    }

    /**
     * Lists sticker categories with icon and name and draws a border on the selected row. A tap
     * loads that category into the sticker pager and redraws every row so the border moves.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        Context context;
        ArrayList<StickerData> stickers;
        /**
         * Selected row kept as a string and parsed on every bind. "-1" means no row is selected.
         */
        String selectedPosition = "-1";

        public StickerAdapter(Context context, ArrayList<StickerData> stickers) {
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(com.galvabex.collage.maker.photo.editor.R.layout.adapter_sticker, parent, false);
            return new StickerViewHolder(v);

        }

        @Override
        public void onBindViewHolder(final StickerViewHolder holder, final int position) {
            // Glide loads the icon asynchronously and shows a placeholder until it arrives.
            Glide.with(Photo_Editor_Activity.this).load(stickers.get(position).getStickerIcon())
                    .placeholder(com.galvabex.collage.maker.photo.editor.R.drawable.placeholder).into(holder.stickerImage);
            holder.stickerName.setText(stickers.get(position).getStickerName());

            if (position == (Integer.parseInt(selectedPosition))) {
                holder.border.setVisibility(View.VISIBLE);
            } else {
                holder.border.setVisibility(View.GONE);
            }
            holder.stickerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound position is captured when the row is bound, and
                    // notifyDataSetChanged rebinds every row with the new selection.
                    selectedPosition = String.valueOf(position);
                    loadStickerCategory(position);
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            ImageView stickerImage;
            TextView stickerName;
            RelativeLayout border;

            public StickerViewHolder(View itemView) {
                super(itemView);
                stickerImage = (ImageView) itemView.findViewById(com.galvabex.collage.maker.photo.editor.R.id.sticker_img);
                border = (RelativeLayout) itemView.findViewById(com.galvabex.collage.maker.photo.editor.R.id.border);
                stickerName = (TextView) itemView.findViewById(com.galvabex.collage.maker.photo.editor.R.id.txtstickerName);
            }
        }
    }

    /**
     * Requests one interstitial when the activity is created. After dismissal the field is nulled,
     * so later saves skip the ad and open the share screen directly. A failure to show reuses the
     * dismissal path, so the share screen still opens.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(com.galvabex.collage.maker.photo.editor.R.string.editor_photo_save_interstitial_placement), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadError) {
                        Log.i("TAG", loadError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // The field is nulled before the share screen starts, so a shown
                                // ad is never offered again.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                try {
                                    Intent photoShareIntent = new Intent(activity, Photo_Share_Activity.class);
                                    photoShareIntent.putExtra(AppConstants.imagePathKey, savedImagePath);
                                    startActivity(photoShareIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                Log.d("TAG", "The ad failed to show.");
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                    }
                });

    }

    /**
     * Shows a non-cancelable dialog for one second, then closes it and shows the ad. The runnable
     * reads interstitialAd when it fires, not when it was posted.
     */
    public void showSaveAd() {
        if (interstitialAd != null) {
            if (interstitialAd != null) {
                adsDialog.setCancelable(false);
                adsDialog.setCanceledOnTouchOutside(false);
                adsDialog.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.dismissDialog(adsDialog);
                        interstitialAd.show(activity);
                    }
                }, 1000);

            }
        }
    }

    /**
     * Records the category, looks up its directory in the cached list and collects its sticker
     * files. If reading fails or the category holds no files, the download layout is shown.
     * Otherwise a new pager adapter and indicator are attached. position must be a valid index
     * into AppConstants.cachedItems.
     */
    private void loadStickerCategory(int position) {

        stickerPosition = position;
        stickerDirectoryName = AppConstants.cachedItems.get(position).getStickerDirectoryName();

        try {
            stickerFiles = ColorUtils.getStickerPaths(stickerDirectoryName, getApplicationContext());
        } catch (IOException e) {
            // An IOException falls back to an empty list, which leads to the download layout
            // below.
            stickerFiles = new ArrayList<>();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }

        if (stickerFiles.size() > 0) {

            stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerFiles, getResources());
            // Up to four pages on each side of the current one stay alive while paging.
            stickerPager.setOffscreenPageLimit(4);
            stickerPager.setAdapter(stickerPagerAdapter);
            stickerIndicator.setViewPager(stickerPager);
            // The indicator observes the adapter so its dots follow changes to the page count.
            stickerPagerAdapter.registerDataSetObserver(stickerIndicator.getDataSetObserver());

            downloadLayout.setVisibility(View.GONE);
            // The slide-up runs only when the container was hidden, so switching categories while
            // it is open does not replay the animation.
            if (stickerContainer.getVisibility() != View.VISIBLE) {
                stickerContainer.startAnimation(slideUpAnimation);
            }
            stickerContainer.setVisibility(View.VISIBLE);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            stickerContainer.setVisibility(View.GONE);
        }
    }
//Sticker


}
