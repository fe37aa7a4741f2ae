/*
 * Shows a list of image file paths, passed in the launching intent, as a swipeable full-screen
 * gallery with a banner ad underneath. Each page decodes its file through the Compressor library
 * when the gallery asks it to load. The current gallery page picks the file for three actions:
 * details, share and delete. Each action is reached from the bottom bar, and share and delete are
 * also on the toolbar menu. A delete removes the file's MediaStore row and the path from the list,
 * then relaunches this activity without animation so the gallery is rebuilt.
 */
package com.galvabex.collage.maker.photo.editor.activity.gallery_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.galvabex.collage.maker.photo.editor.MainActivity;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.scrollgalleryview.ScrollGalleryView;
import com.galvabex.collage.maker.photo.editor.scrollgalleryview.GalleryItem;
import com.galvabex.collage.maker.photo.editor.scrollgalleryview.ImageLoader;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the three bottom-bar layouts itself. It also keeps the path list, the gallery
 * items and the current position as shared state for the menu and dialog callbacks.
 */
public class Full_Screen_Photo_Activity extends AppCompatActivity implements View.OnClickListener {

    ScrollGalleryView galleryView;
    TextView noDataText;
    /**
     * One entry per path in imagePaths, in the same order, so a gallery index selects the same
     * element in both lists.
     */
    List<GalleryItem> galleryItems;
    Activity activity = Full_Screen_Photo_Activity.this;
    /**
     * Replaced in initViews by the intent extra. Deletes and shares index into it with the
     * gallery's current item.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Refreshed from galleryView.getCurrentItem() just before each action uses it, and never
     * carried over between actions.
     */
    int currentPosition;
    /**
     * File length in bytes, set only by the details action, which also formats it for display.
     */
    long totalSize = 0;
    ImageView detailIcon, shareIcon, deleteIcon;
    TextView detailText, shareText, deleteText;
    LinearLayout detailLayout, shareLayout, deleteLayout;
    private FrameLayout adContainer;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photo_gallery);

        // Order matters: setupGallery reads the imagePaths that initViews loads from the intent.
        setupToolbar();
        initViews();
        setupGallery();

        // The completion callback is empty, so nothing here waits for initialization before the
        // banner request is made.
        MobileAds.initialize(Full_Screen_Photo_Activity.this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });

        // The AdView is built in code rather than in the layout, and its unit id comes from a
        // string resource. It must be in the container before loadBannerAd sizes it and requests
        // an ad.
        adContainer = findViewById(R.id.ad_view_container);

        // Create the AdView dynamically
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.gallery_screen_banner_placement));
        adContainer.addView(adView);

        loadBannerAd();
    }

    /**
     * Find Views by Id
     */
    private void initViews() {
        // Reads the path list from the intent under AppConstants.EXTRA_IMAGE_PATHS. A later delete
        // relaunches with getIntent(), so this extra is read again on every restart.
        imagePaths = getIntent().getStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS);
        noDataText = findViewById(R.id.no_data);
        galleryView = findViewById(R.id.scroll_gallery_view);
        deleteLayout = findViewById(R.id.lldelt);
        detailLayout = findViewById(R.id.llDetails);
        shareLayout = findViewById(R.id.llshare);
        detailLayout.setOnClickListener(Full_Screen_Photo_Activity.this);
        deleteLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        deleteIcon = findViewById(R.id.imgdeltcon);
        detailIcon = findViewById(R.id.imgdetail);
        shareIcon = findViewById(R.id.imgshare);
        deleteText = findViewById(R.id.txtdelete);
        detailText = findViewById(R.id.txtdetail);
        shareText = findViewById(R.id.txtshare);
        // With no paths left, for example after the last image is deleted, this screen closes.
        // MainActivity is then opened with CLEAR_TOP so the activities above it in the task are
        // cleared.
        if (imagePaths.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            // finish() only marks the activity to close. onCreate still goes on to setupGallery
            // and the ad setup afterwards.
            finish();
            Intent startMain = new Intent(getApplicationContext(), MainActivity.class);
            startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }
    }

    /**
     * Setup Toolbar
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar1);
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line before, which enables the home
        // arrow. onOptionsItemSelected handles that arrow as android.R.id.home.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView cTitle = toolbar.findViewById(R.id.toolbar_title);
        cTitle.setText(getResources().getString(R.string.MyPhotoGalleryActivity_Title));
    }

    /**
     * Create Gallery
     */
    private void setupGallery() {
        // Wraps each path in an ImageLoader. The gallery calls preload and load on demand, so a
        // file is decoded only when its page needs it.
        galleryItems = new ArrayList<>(imagePaths.size());
        for (final String imagePath : imagePaths) {
            galleryItems.add(GalleryItem.create(new ImageLoader() {
                @Override
                public void preload(Context context, ImageView imageView, Callback callback) {
                    callback.onComplete();
                }

                @Override
                public void load(Context context, ImageView imageView, Callback callback) {
                    // Compressor reads the file and returns a JPEG-encoded bitmap at quality 0,
                    // which is then set on the page's view.
                    try {
                        Compressor compressor = new Compressor(activity);
                        compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                        compressor.setQuality(0);
                        Bitmap bitmap = compressor.compressToBitmap(new File(imagePath));
                        imageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Called outside the try block, so the gallery is told loading finished even
                    // when an IOException leaves the view without a bitmap.
                    callback.onComplete();
                }
            }));
        }

        // Setup Gallery View
        // Keeps up to 100 pages on each side of the current one alive instead of recreating them.
        galleryView.setOffscreenPageLimit(100);
        galleryView.setInfinity(true);
        // The gallery gets the support fragment manager before setItems hands it the items it
        // pages through.
        galleryView.setFragmentManager(getSupportFragmentManager());
        galleryView.setItems(galleryItems);
        // The start page comes from the static My_Album_Activity.clickedPosition, not from the
        // intent. A delete restarts this screen with one path fewer, so it is kept to the last one.
        this.galleryView.setSelectedPosition(Math.min(My_Album_Activity.clickedPosition, imagePaths.size() - 1));
    }

    /**
     * On Back Pressed
     */
    @Override
    public void onBackPressed() {
        // Returns all six bottom-bar texts and icons to the normal colour before the screen
        // closes.
        shareText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
        detailText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
        deleteText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
        shareIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
        detailIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
        deleteIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
        // finish() is called before super.onBackPressed(), so this activity closes either way.
        finish();
        super.onBackPressed();
    }


    /**
     * Deletes the MediaStore "external" files row whose DATA column matches this file. It does not
     * touch the returned count beyond choosing whether to retry.
     */
    public void removeFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;

        try {
            // Tries the canonical path first. If resolving it throws, it falls back to the
            // absolute path.
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");

        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // A count of zero means no row matched the canonical path. The absolute path is then
        // tried, but only if it differs. For example, /a/../b/x.jpg has the canonical form
        // /b/x.jpg, so both strings get a query, while /b/x.jpg is queried once.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();

            if (!absolutePath.equals(canonicalPath))
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
        }
    }

    /**
     * Create Option Menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu of its own and relies on the default, so the menu_delete and menu_share
        // cases below only fire if those items are added to this menu.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle Toolbar Item by Id
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home routes through onBackPressed so the button colours are reset just as for the
        // hardware back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_delete:
                // The deletion happens only on "Yes". With setCancelable(false), tapping outside
                // or pressing back cannot dismiss the dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage("Are you sure want to delete this image?");
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The page is read when "Yes" is tapped, not when the dialog
                                // opened.
                                currentPosition = galleryView.getCurrentItem();
                                File file = new File(imagePaths.get(currentPosition));
                                if (file.exists()) {
                                    removeFromMediaStore(getContentResolver(), file);
                                }
                                // Only the path list loses the entry here. The screen is then
                                // relaunched, so the gallery is rebuilt in onCreate rather than
                                // updated in place.
                                imagePaths.remove(currentPosition);
                                finish();
                                // The zero transitions around finish and startActivity make the
                                // relaunch look like an instant refresh.
                                overridePendingTransition(0, 0);
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            }

                        });

                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
                // Returns false while the dialog is still open. The deletion itself runs later in
                // the "Yes" callback.
                return false;
            case R.id.menu_share:
                // Shares the current page's file.
                currentPosition = galleryView.getCurrentItem();
                try {
                    File file = new File(imagePaths.get(currentPosition));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setData(Uri.parse(""));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                    shareIntent.setType("image/*");
                    // FileProvider builds a content URI under the app's provider authority so the
                    // receiving app can read the file. It throws IllegalArgumentException if the
                    // file lies outside the provider's configured paths, and the catch below only
                    // prints that.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.galvabex.collage.maker.photo.editor.provider", file));
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Breaks to the final return true, marking the share item as handled.
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * On OnClick
     * Click On Details, Share and Delete Options
     */
    @Override
    public void onClick(View view) {
        // Each branch first puts all six texts and icons back to the normal colour, then performs
        // its own action on the file at the gallery's current item.
        switch (view.getId()) {
            case R.id.llDetails:
                shareText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                detailText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                deleteText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                shareIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                detailIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                currentPosition = galleryView.getCurrentItem();
                File file = new File(imagePaths.get(currentPosition));
                // File.length() gives 0 for a missing file, so the dialog then shows a zero size
                // rather than failing.
                totalSize = file.length();

                String title = file.getName();
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_for_album_detail);
                TextView txtTitle = dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(title);
                TextView txtSize = dialog.findViewById(R.id.txtSize);
                txtSize.setText(AppConstants.formatSize(totalSize));
                TextView txtPath = dialog.findViewById(R.id.txtPath);
                txtPath.setText(file.getAbsolutePath());
                // Closing the dialog sets the details icon's filter to the transparent colour and
                // the text to the normal colour.
                dialog.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppConstants.dismissDialog(dialog);
                        detailIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));
                        detailText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                    }
                });
                dialog.show();
                break;

            case R.id.lldelt:
                shareText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                detailText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                deleteText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                shareIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                detailIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                // Same confirmation as the toolbar delete, but with MyDialogTheme and a "No"
                // handler that also resets the delete button's look.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
                alertDialogBuilder.setMessage("Are you sure want to delete this image?");
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                currentPosition = galleryView.getCurrentItem();
                                File imageFile = new File(imagePaths.get(currentPosition));
                                if (imageFile.exists()) {
                                    removeFromMediaStore(getContentResolver(), imageFile);
                                }
                                imagePaths.remove(currentPosition);
                                // Removes the matching gallery item too, keeping galleryItems
                                // aligned with imagePaths index for index until the relaunch
                                // rebuilds both.
                                galleryItems.remove(currentPosition);
                                finish();
                                overridePendingTransition(0, 0);
                                // startActivity(getIntent()) restarts with the same intent, so
                                // initViews and setupGallery run again from it.
                                startActivity(getIntent());
                                overridePendingTransition(0, 0);
                            }

                        });

                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After "No", the delete button's text returns to the normal
                                // colour and its icon filter becomes transparent.
                                deleteText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.transparent));
                            }

                        });

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
                break;

            case R.id.llshare:
                shareText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                detailText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                deleteText.setTextColor(getResources().getColor(R.color.Button_Normal_Color));
                shareIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                detailIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                deleteIcon.setColorFilter(activity.getResources().getColor(R.color.Button_Normal_Color));
                // Uses the same share intent as the toolbar menu. Any exception, including one
                // from FileProvider, is printed and the screen stays as it is.
                currentPosition = galleryView.getCurrentItem();
                try {
                    File imageFile = new File(imagePaths.get(currentPosition));
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setData(Uri.parse(""));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.galvabex.collage.maker.photo.editor.provider", imageFile));
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Sizes the AdView to an adaptive banner for the screen width, starts the request, then
     * attaches a listener. The listener reveals the container once an ad arrives.
     */
    private void loadBannerAd() {
        // Create an AdRequest to load the banner ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container is made visible only here, on a successful load.
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Turns the display width from pixels into dp, which the adaptive banner size needs.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates the fraction. For example, 1080 pixels at density 2.75 gives 392.72,
        // so the banner width is 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
