/*
 * Runs the home screen of a photo collage and editor app. Three buttons open a multi-image collage
 * picker, a single-image editor picker or an album, and each needs storage permission. When an
 * interstitial is loaded, the button first shows it and its close callback opens the chosen
 * screen. onCreate wires the views, starts both ad SDKs, reports the install once, fetches a short
 * "more apps" list and copies sticker and pattern assets on the first launch. It also requests a
 * native ad and falls back to a banner if that fails. The prefs and prefsEditor fields are shared
 * and reassigned by onCreate, onResume and the three open methods, so which preferences file they
 * point at depends on the last caller.
 */
package com.galvabex.collage.maker.photo.editor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.galvabex.collage.maker.photo.editor.activity.AboutUsActivity;
import com.galvabex.collage.maker.photo.editor.activity.collage_photo.ImageSelectForCollageActivity;
import com.galvabex.collage.maker.photo.editor.activity.editor_photo.ImageSelectionForEditorActivity;
import com.galvabex.collage.maker.photo.editor.activity.gallery_photo.My_Album_Activity;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.smartapps.lib.models.AppCount;
import com.smartapps.lib.models.Application;
import com.smartapps.lib.models.ApplicationList;
import com.smartapps.lib.ui.AppMarketingActivity;
import com.smartapps.lib.utils.ApiClient;
import com.smartapps.lib.utils.ApiInterface;
import com.smartapps.lib.utils.MarketingConstants;

import dmax.dialog.SpotsDialog;

import marketing.apps.ui.adapter.MoreAppsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Self reference used as the Context inside anonymous listeners and callbacks, where plain
     * this would mean the listener.
     */
    public MainActivity activity = this;
    /**
     * Request code passed to ActivityCompat.requestPermissions for the storage permission.
     */
    public int requestCode = 23;
    protected static final String logTag = MainActivity.class.getSimpleName();
    /**
     * The only permission checked. All three home buttons require it before opening any screen.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ImageView galleryButton;
    ImageView collageButton, editorButton;
    /**
     * Set to 1 or 2 on every onResume. Only the value 2 loads a new interstitial.
     */
    int adRoll = 1;
    /**
     * Holds "collage", "editor" or "gallery", set just before an interstitial is shown. onAdClosed
     * reads it to choose which screen to open. It stays null until the first ad-gated click.
     */
    String pendingAction = null;
    SpotsDialog progressDialog;
    /**
     * True only when a screen is opened through the interstitial path. Each open method forwards
     * it as AppConstants.EXTRA_AD_PENDING.
     */
    boolean adPending = false;
    private NavigationView navigationView;

    private DrawerLayout drawerLayout;
    private InterstitialAd interstitialAd;
    LinearLayout marketingLayout;
    RecyclerView moreAppsRecycler;
    LinearLayoutManager moreAppsLayoutManager;
    MoreAppsAdapter moreAppsAdapter;
    AlertDialog rateDialog;
    Button rateUsButton;
    TextView laterButton;
    ImageView cancelButton;
    /**
     * Points at "myPref" after onCreate and at AppConstants.PREFS_NAME after onResume or any open
     * method. Code reading it must not assume which file it refers to.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Marketing preferences that hold the install-registered marker checked in onCreate.
     */
    SharedPreferences appPrefs;
    SharedPreferences.Editor appPrefsEditor;

    /**
     * Creates a fresh InterstitialAd on each call, replacing any earlier instance held in the
     * field. The listener is attached after loadAd, and its onAdClosed finishes the click that
     * showInterstitialThenAction began.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.main_screen_interstitial_placement));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.addTestDevice("");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Any pendingAction other than "collage" or "editor" falls through to openAlbum,
                // which is how "gallery" is handled.
                if (pendingAction.equalsIgnoreCase("collage")) {
                    MainActivity.this.openCollage();
                } else if (pendingAction.equalsIgnoreCase("editor")) {
                    MainActivity.this.openEditor();
                } else {
                    openAlbum();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Posts this package name to the marketing API. Only a 200 response whose body reports
     * STATUS_SUCCESS stores APP_INSTALL_VALUE. Because onCreate calls this only while that key is
     * empty, a failure or unsuccessful reply means it is tried again on the next launch.
     */
    private void registerAppInstall() {
        Call<AppCount> call = ApiClient.getClient().create(ApiInterface.class).postApplicationCount(getApplicationContext().getPackageName());
        call.enqueue(new Callback<AppCount>() {
            @Override
            public void onResponse(Call<AppCount> call, Response<AppCount> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getStatus().equals(MarketingConstants.STATUS_SUCCESS)) {
                        Log.d("Response", "App Install  : " + response.body().getMessage());
                        appPrefs = getSharedPreferences(MarketingConstants.PREFS_NAME, Context.MODE_PRIVATE);
                        appPrefsEditor = appPrefs.edit();
                        appPrefsEditor.putString(MarketingConstants.APP_INSTALL_KEY, MarketingConstants.APP_INSTALL_VALUE);
                        appPrefsEditor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppCount> call, Throwable t) {
            }
        });
    }

    /**
     * Asks for the permission only when it is not already granted. The answer arrives
     * asynchronously, so the user must tap the button again after granting.
     */
    private void requestStoragePermission() {
        if (!hasPermissions(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Installs the toolbar as the action bar and swaps the up arrow for the drawer icon. Tapping
     * that icon arrives as android.R.id.home in onOptionsItemSelected, which opens the drawer.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        final ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_drawer);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called only from the native ad's onError. The banner's container stays as the layout leaves
     * it until the banner loads.
     */
    private void loadBannerAd() {
        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("");
        AdRequest adRequest = builder.build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("GADS", "Failed To Load Ad : " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                // Banner loaded: show its container and hide the native ad slot
                RelativeLayout rl_adContainer = (RelativeLayout) findViewById(R.id.adContainerLayout);
                // A loaded banner takes over from the native slot. The native container is hidden
                // and emptied so the two never show together.
                rl_adContainer.setVisibility(View.VISIBLE);
                nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.setVisibility(View.GONE);
                nativeAdContainer.removeAllViews();
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Returns true without checking on API levels below 23 (runtime permissions start at M), or
     * when context or permissions is null. Otherwise it returns false at the first permission not
     * granted. For example, on API 22 it returns true, and on API 29 with storage denied it
     * returns false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Native ad views and state, looked up or created in loadNativeAd. They stay null until the
     * network check in onCreate lets that method run.
     */
    @Nullable
    private TextView adStatusText;
    @Nullable
    private LinearLayout adChoicesContainer;
    @Nullable
    private NativeAdLayout nativeAdContainer;
    @Nullable
    private NativeAd nativeAd;
    @Nullable
    private AdOptionsView adOptionsView;
    /**
     * Assigned in populateNativeAdView, which also gives it a logging listener.
     */
    private MediaView adMediaView;

    /**
     * Fetches the marketing app list for id 168 and stores the whole result in
     * MarketingConstants.appList. moreAppClick and the navigation "more apps" item both check that
     * list. The horizontal row shows at most the first four entries.
     */
    private void loadMoreApps() {
        Call<ApplicationList> call = ApiClient.getClient().create(ApiInterface.class).getAppListByAppId(168);
        call.enqueue(new Callback<ApplicationList>() {
            @Override
            public void onResponse(Call<ApplicationList> call, Response<ApplicationList> response) {
                try {
                    // Any exception thrown while handling the response is caught below and
                    // printed, so a malformed body leaves the row hidden or partly set up instead
                    // of crashing.
                    Log.e("Response", "" + response);
                    if (response.code() == 200) {
                        if (response.body() != null && response.body().getStatus().equals(MarketingConstants.STATUS_SUCCESS)) {
                            // The row was hidden in onCreate and becomes visible only on a
                            // successful response.
                            marketingLayout.setVisibility(View.VISIBLE);
                            MarketingConstants.appList = response.body().getResult();
                            // For example, 7 apps gives an adapter over entries 0 to 3, while 3
                            // apps gives an adapter over all three. subList returns a view backed
                            // by the stored list.
                            if (MarketingConstants.appList.size() >= 4) {
                                List<Application> apps = MarketingConstants.appList.subList(0, 4);
                                moreAppsAdapter = new MoreAppsAdapter(activity, apps);
                                moreAppsRecycler.setAdapter(moreAppsAdapter);
                            } else {
                                List<Application> apps = MarketingConstants.appList;
                                moreAppsAdapter = new MoreAppsAdapter(activity, apps);
                                moreAppsRecycler.setAdapter(moreAppsAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ApplicationList> call, Throwable t) {
                // A network failure is only logged. The marketing row stays hidden and appList
                // keeps its previous value.
                Log.e("TAG", t.toString());
            }
        });
    }

    /**
     * Static listener that only logs media playback and fullscreen events under logTag. It changes
     * no state.
     */
    private static MediaViewListener createMediaViewListener() {
        return new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float newVolume) {
                Log.i(logTag, "MediaViewEvent: Volume " + newVolume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: Play");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: Completed");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.i(logTag, "MediaViewEvent: FullscreenForeground");
            }
        };
    }

    /**
     * Binds the loaded ad's texts to the views inside adView and registers the icon, media view
     * and call-to-action button as its click targets. It then tags each view with its component
     * role.
     */
    private void populateNativeAdView(NativeAd nativeAd, View adView) {
        Log.d(logTag, "Aspect ratio of ad: " + nativeAd.getAspectRatio());
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        adMediaView = adView.findViewById(R.id.native_ad_media);
        adMediaView.setListener(createMediaViewListener());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(R.string.sponsored);
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(adMediaView);
        clickableViews.add(nativeAdCallToAction);
        // The container passed here is the field, while the child views come from adView. In the
        // only call these are the same object.
        nativeAd.registerViewForInteraction(
                nativeAdContainer, adMediaView, nativeAdIcon, clickableViews);
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }

    /**
     * Binds the native ad views, shows the loading text and starts the request. Its listener
     * either fills the container on success or falls back to loadBannerAd on error.
     */
    private void loadNativeAd() {
        nativeAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
        adStatusText = (TextView) findViewById(R.id.native_ad_status);
        adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        if (adStatusText != null) {
            adStatusText.setText(R.string.loading_status);
        }
        nativeAd = new NativeAd(this, getString(R.string.main_screen_native_placement));
        NativeAdListener nativeAdListener =
                new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Ignores callbacks from any ad object other than the one currently held
                        // in the field.
                        if (nativeAd != ad) {
                            return;
                        }
                        Log.d(logTag, "onMediaDownloaded");
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {

                        if (adStatusText != null) {
                            adStatusText.setVisibility(View.GONE);
                        }
                        // The native slot is hidden before the banner request starts, so the
                        // banner's own onAdLoaded only has to reveal its container.
                        nativeAdContainer.setVisibility(View.GONE);
                        // Fall back to the banner when the native ad fails
                        loadBannerAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Returns early if the ad was replaced or cleared, or if the container
                        // lookup failed, so nothing is bound to a stale ad or a missing view.
                        if (nativeAd == null || nativeAd != ad) {
                            return;
                        }
                        if (nativeAdContainer == null) {
                            return;
                        }
                        // Releases any views registered by an earlier population before
                        // populateNativeAdView registers them again.
                        nativeAd.unregisterView();
                        if (adStatusText != null) {
                            adStatusText.setText("");
                            adStatusText.setVisibility(View.GONE);
                        }
                        // A loaded callback can still carry an ad that is not ready or has been
                        // invalidated. In that case nothing is shown and the status text stays
                        // hidden.
                        if (!nativeAd.isAdLoaded() || nativeAd.isAdInvalidated()) {
                            if (adStatusText != null) {
                                adStatusText.setText("Ad is not loaded or invalidated.");
                                adStatusText.setVisibility(View.GONE);
                            }

                            return;
                        }
                        if (adChoicesContainer != null) {
                            // The AdChoices view is rebuilt for this ad and put at index 0 after
                            // clearing, so repeated loads do not stack several copies.
                            adOptionsView = new AdOptionsView(MainActivity.this, nativeAd, nativeAdContainer);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);
                        }

                        populateNativeAdView(nativeAd, nativeAdContainer);

                        // Logs which component received a touch-down. Returning false leaves the
                        // touch unconsumed, so the ad SDK's own click handling still runs.
                        nativeAd.setOnTouchListener(
                                new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            int id = v.getId();
                                            if (id == R.id.native_ad_call_to_action) {
                                                Log.d(logTag, "Call to action button clicked");
                                            } else if (id == R.id.native_ad_media) {
                                                Log.d(logTag, "Main image clicked");
                                            } else {
                                                Log.d(logTag, "Other ad component clicked");
                                            }
                                        }
                                        return false;
                                    }
                                });
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // The toast is shown for every click the SDK reports, on any registered
                        // click view.
                        Toast.makeText(MainActivity.this, "Ad Clicked", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d(logTag, "onLoggingImpression");
                    }
                };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, and both ad SDKs are
        // initialised before any ad request is built.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A single dialog instance that showInterstitialThenAction reuses on every ad-gated click.
        progressDialog = new SpotsDialog(MainActivity.this, "Showing ADS...", R.style.Custom);
        MobileAds.initialize(this, getResources().getString(R.string.Admob_Application_ID));
        AudienceNetworkAds.initialize(this);

        setupToolbar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        editorButton = (ImageView) findViewById(R.id.btneditor);
        collageButton = (ImageView) findViewById(R.id.btncollage);
        galleryButton = (ImageView) findViewById(R.id.btngallery);
        editorButton.setOnClickListener(this);
        collageButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);

        marketingLayout = findViewById(R.id.llmarketinglayout);
        marketingLayout.setVisibility(View.GONE);

        moreAppsRecycler = findViewById(R.id.recyclerViewMoreApps);
        moreAppsLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        moreAppsRecycler.setLayoutManager(moreAppsLayoutManager);

        appPrefs = getSharedPreferences(MarketingConstants.PREFS_NAME, Context.MODE_PRIVATE);
        appPrefsEditor = appPrefs.edit();
        // An empty or missing install marker means the install has not yet been reported
        // successfully. The report is attempted only when the network is available.
        if (appPrefs.getString(MarketingConstants.APP_INSTALL_KEY, "").equals("")) {
            if (ColorUtils.isNetworkAvailable(MainActivity.this)) {
                registerAppInstall();
            }
        }

        if (ColorUtils.isNetworkAvailable(MainActivity.this)) {
            loadMoreApps();
        }


        // Empties the shared cache and then replaces the reference with a newly loaded list.
        AppConstants.cachedItems.clear();
        AppConstants.cachedItems = ColorUtils.loadCachedItems();

        // The "myPref" file holds only the two first-launch asset flags used below.
        prefs = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Each asset copy runs once per install. Its flag is cleared on the background thread once
        // the copy has succeeded, through this editor (the screens' buttons reassign prefsEditor).
        final SharedPreferences.Editor launchEditor = prefsEditor;
        // A missing flag reads as true, so a fresh install copies the assets. The flag becomes
        // false only when the copy returns true, so a failed copy runs again on the next launch.
        // AsyncTask.execute queues both copies on AsyncTask's default serial executor, so they run
        // one after the other, off the main thread.
        if (prefs.getBoolean("firstLaunchForSticker", true)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (ColorUtils.copyStickerAssets(activity)) {
                        launchEditor.putBoolean("firstLaunchForSticker", false);
                        launchEditor.commit();
                    }
                }
            });
        }
        if (prefs.getBoolean("firstLaunchForPattern", true)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (ColorUtils.copyPatternAssets(activity)) {
                        launchEditor.putBoolean("firstLaunchForPattern", false);
                        launchEditor.commit();
                    }
                }
            });
        }
        // Ad settings are set up and the native ad is requested only when the network is
        // available. Without a network neither the native ad nor the banner is requested.
        if (ColorUtils.isNetworkAvailable(activity)) {
            AppConstants.initAdSettings();
            loadNativeAd();
        }
    }

    /**
     * An open drawer is closed first. Otherwise each back press builds a new rate dialog, and
     * super.onBackPressed is never called, so the activity finishes only through the "later"
     * button.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            rateDialog = new AlertDialog.Builder(MainActivity.this).setView(R.layout.custom_dialog_rateus).create();
            rateDialog.setCancelable(true);
            rateDialog.setCanceledOnTouchOutside(false);
            if (!rateDialog.isShowing())
                rateDialog.show();
            // The three buttons are looked up after show(), once the dialog has inflated its
            // custom layout.
            rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rateUsButton = (Button) rateDialog.findViewById(R.id.btnrateus);
            laterButton = (TextView) rateDialog.findViewById(R.id.btnlater);
            cancelButton = (ImageView) rateDialog.findViewById(R.id.btn_dialog_cancel);

            rateUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.dismissDialog(rateDialog);
                    // Tries the store's market URI first. When no app can handle that scheme, the
                    // ActivityNotFoundException triggers the same page through a web URL.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });

            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.dismissDialog(rateDialog);
                    finish();
                }
            });

            // Cancel only dismisses the dialog and keeps the user on this screen, unlike the
            // "later" button, which also finishes the activity.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.dismissDialog(rateDialog);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // All three cases follow one pattern. For a collage tap with permission granted and an ad
        // loaded, pendingAction becomes "collage" and adPending true, and the ad is shown after
        // one second. Closing the ad then calls openCollage. With no loaded ad, openCollage runs
        // at once with adPending false. Without permission, only the permission request is made.
        switch (v.getId()) {
            case R.id.btncollage:
                if (hasPermissions(activity, permissions)) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        pendingAction = "collage";
                        adPending = true;
                        showInterstitialThenAction();
                    } else {
                        adPending = false;
                        openCollage();
                    }
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.btneditor:
                if (hasPermissions(activity, permissions)) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        pendingAction = "editor";
                        adPending = true;
                        showInterstitialThenAction();
                    } else {
                        adPending = false;
                        openEditor();
                    }
                } else {
                    requestStoragePermission();
                }
                break;

            case R.id.btngallery:
                if (hasPermissions(activity, permissions)) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        pendingAction = "gallery";
                        adPending = true;
                        showInterstitialThenAction();
                    } else {
                        adPending = false;
                        openAlbum();
                    }
                } else {
                    requestStoragePermission();
                }
                break;
        }
    }

    /**
     * Handles the drawer menu. After any item the drawer is closed, and returning true marks the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Intent intent;

        if (id == R.id.navigation_review) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // Same market-then-web fallback as the rate dialog's button.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        } else if (id == R.id.navigation_share) {


            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // The shared text holds the store web link for this package, with an English-language
            // query parameter.
            String shareBodyText = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en";
            String shareBody = "Download this stunning app to create best Photo Collage  \n" + shareBodyText;

            intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            intent = Intent.createChooser(intent, "Share via");
            startActivity(intent);
        } else if (id == R.id.navigation_about) {
            Intent iAbout = new Intent(MainActivity.this, AboutUsActivity.class);
            startActivity(iAbout);
        } else if (id == R.id.navigation_moreapps) {
            // Opens the marketing screen only after loadMoreApps has stored a non-empty list.
            // Otherwise the tap just closes the drawer.
            if (MarketingConstants.appList != null && MarketingConstants.appList.size() >= 1) {
                Intent iAppMarketing = new Intent(MainActivity.this, AppMarketingActivity.class);
                startActivity(iAppMarketing);
            }
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home (drawer) icon is handled here. Every other item goes to the default
        // handling.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes PREF_FLAG_VALUE only when the flag is absent or empty, so repeated calls leave an
     * existing value alone. Then it starts the collage picker with adPending and an image count of
     * "9", passed as a String extra.
     */
    public void openCollage() {
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        String flagValue = prefs.getString(AppConstants.PREF_FLAG_KEY, "");
        if (flagValue.equals("")) {
            prefsEditor.putString(AppConstants.PREF_FLAG_KEY, AppConstants.PREF_FLAG_VALUE);
            prefsEditor.commit();
        }

        Intent iCollage = new Intent(activity, ImageSelectForCollageActivity.class);
        iCollage.putExtra(AppConstants.EXTRA_AD_PENDING, adPending);
        iCollage.putExtra("noOfImage", "9");
        startActivity(iCollage);
    }

    /**
     * Same flag handling as openCollage. The editor picker gets an image count of "1", also as a
     * String.
     */
    public void openEditor() {
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        String flagValue = prefs.getString(AppConstants.PREF_FLAG_KEY, "");
        if (flagValue.equals("")) {
            prefsEditor.putString(AppConstants.PREF_FLAG_KEY, AppConstants.PREF_FLAG_VALUE);
            prefsEditor.commit();
        }

        Intent iEditor = new Intent(activity, ImageSelectionForEditorActivity.class);
        iEditor.putExtra(AppConstants.EXTRA_AD_PENDING, adPending);
        iEditor.putExtra("noOfImage", "1");
        startActivity(iEditor);
    }

    /**
     * Same flag handling as the other open methods. The album screen gets only the adPending extra
     * and no image count.
     */
    public void openAlbum() {
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        String flagValue = prefs.getString(AppConstants.PREF_FLAG_KEY, "");
        if (flagValue.equals("")) {
            prefsEditor.putString(AppConstants.PREF_FLAG_KEY, AppConstants.PREF_FLAG_VALUE);
            prefsEditor.commit();
        }

        Intent iGallery = new Intent(activity, My_Album_Activity.class);
        iGallery.putExtra(AppConstants.EXTRA_AD_PENDING, adPending);
        startActivity(iGallery);
    }

    /**
     * Public entry for the marketing screen, taking a View. It applies the same non-empty list
     * check as the navigation item.
     */
    public void moreAppClick(View view) {
        if (MarketingConstants.appList != null && MarketingConstants.appList.size() >= 1) {
            Intent iAppMarketing = new Intent(MainActivity.this, AppMarketingActivity.class);
            startActivity(iAppMarketing);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared prefs fields at AppConstants.PREFS_NAME, so after any resume they no
        // longer refer to "myPref".
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        
        Random rand = new Random();
        // 2 - 1 + 1 is 2, and nextInt(2) gives 0 or 1, so adRoll is 1 or 2 with equal chance. This
        // also runs when the user returns from a screen opened here. A roll of 2 replaces the
        // current interstitial with a new unloaded one, even if the previous one had already
        // loaded.
        adRoll = rand.nextInt(2 - 1 + 1) + 1;

        // Load the interstitial on roughly half of the resumes
        if (adRoll == 2) {
            loadInterstitialAd();
        }
    }

    /**
     * Shows the progress dialog for 1000 ms, then dismisses it and calls show() on the same instance.
     * If isLoaded() is false nothing happens, and no screen is opened either.
     */
    public void showInterstitialThenAction() {
        // The load check is repeated here because onClick is not the only possible caller of this
        // public method.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            progressDialog.show();
            // The Handler is tied to the calling thread's looper, here the main thread, so the
            // dismissal and show() run on the UI thread after 1000 ms. The screen opens later,
            // from onAdClosed, using pendingAction.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    AppConstants.dismissDialog(progressDialog);
                    interstitialAd.show();
                }
            }, 1000);

        }
    }


}
