/*
 * Robolectric tests that launch MainActivity and drive its home buttons, drawer, back key and
 * start-up copying. Each test follows the started intents into the next screens and checks what
 * those screens show or receive. The helpers share one pattern: act, call idle with a fixed number
 * of milliseconds so delayed work can run, then pop the next started intent from the activity's
 * shadow. Static marketing state and the server address property are reset before every test.
 * Storage permission, photos and the local server come from TestSupport, so each test sets up only
 * what it needs.
 */
package com.galvabex.collage.maker.photo.editor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.activity.AboutUsActivity;
import com.galvabex.collage.maker.photo.editor.activity.collage_photo.ImageSelectForCollageActivity;
import com.galvabex.collage.maker.photo.editor.activity.collage_photo.Photo_Collage_Grid_Activity;
import com.galvabex.collage.maker.photo.editor.activity.editor_photo.ImageSelectionForEditorActivity;
import com.galvabex.collage.maker.photo.editor.activity.editor_photo.Photo_Editor_Activity;
import com.galvabex.collage.maker.photo.editor.activity.gallery_photo.Full_Screen_Photo_Activity;
import com.galvabex.collage.maker.photo.editor.activity.gallery_photo.My_Album_Activity;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.google.android.material.navigation.NavigationView;
import com.smartapps.lib.ui.AppMarketingActivity;
import com.smartapps.lib.utils.MarketingConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.server.LocalServer;

import static com.galvabex.collage.maker.photo.editor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, run from MainActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Application id used to build the share, store and web links the tests expect.
     */
    static final String PKG = "com.galvabex.collage.maker.photo.editor";
    /**
     * Order matters: the interstitial test pairs BUTTONS[i] with screens[i].
     */
    static final int[] BUTTONS = {R.id.btneditor, R.id.btncollage, R.id.btngallery};

    @Before
    public void setUp() {
        // Statics outlive a test: no app list loaded, and no server unless a test starts one.
        MarketingConstants.appList = null;
        // Nothing normally listens on port 1 of the loopback address, so marketing requests fail
        // quickly unless a test points the app at a running server.
        System.setProperty("server.url", "http://127.0.0.1:1");
    }

    static MainActivity launch() {
        // setup() runs create, start, post-create, resume and visible, so views are laid out and
        // respond to performClick.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return main;
    }

    /** Taps a home button and returns the screen it opens (after the ad, if one was loaded). */
    static Intent tap(MainActivity main, int button) {
        main.findViewById(button).performClick();
        idle(1500);
        // getNextStartedActivity removes the intent it returns, so a second call yields null
        // unless another start happened in between.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Idles and draws the window frame by frame, as the screen would, so the drawer slides. */
    static void frames(android.app.Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty draws 50 ms apart give about a second for the slide to settle, since isDrawerOpen
        // turns true only once the drawer has fully opened.
        for (int i = 0; i < 20; i++) {
            idle(50);
            window.draw(canvas);
        }
    }

    static void pick(android.app.Activity picker, int position) {
        GridView grid = picker.findViewById(R.id.grid_photos);
        // The position doubles as the row id. getChildAt(position) needs that item to be a
        // laid-out child, so pick only reaches items on screen, and only while the first visible
        // item is position 0.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static String screen(Intent intent) {
        // The started intent must be explicit; an implicit intent has no component, and
        // getClassName would then throw a NullPointerException.
        return intent.getComponent().getClassName();
    }

    static Menu drawerMenu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void startShowsTheButtonsOpensTheDrawerAndAsksForStorage() {
        MainActivity main = null;
        // A fresh activity is launched per button, because each tap leaves a pending permission
        // request. main ends as the last one and is reused for the drawer check.
        for (int button : BUTTONS) {
            main = launch();
            assertTrue(main.findViewById(button).isShown());
            // The tap only asks for the permission: the system's request is all that starts.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(main, button).getAction());
            assertNull(shadowOf(main).getNextStartedActivity());
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            // The request code 23 and the single permission are pinned exactly, so a change to
            // either one fails here.
            assertEquals(23, asked.requestCode);
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        }
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation icon is an ImageButton child of the Toolbar, so clicking every such child
        // reaches it without needing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        frames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void editorButtonOpensThePickerAndAPhotoOpensTheEditorWithIt() throws Exception {
        // Without the grant, the tap only requests the permission, as the first test shows, and no
        // picker starts.
        grantStorage();
        makeCameraPhoto("a.jpg");
        Intent intent = tap(launch(), R.id.btneditor);
        assertEquals(ImageSelectionForEditorActivity.class.getName(), screen(intent));
        // The picker is built from the intent the home screen started, so it sees exactly the
        // extras the home screen set.
        ImageSelectionForEditorActivity picker = Robolectric.buildActivity(ImageSelectionForEditorActivity.class, intent).setup().get();
        idle(300);
        pick(picker, 0);
        intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(Photo_Editor_Activity.class.getName(), screen(intent));
        Photo_Editor_Activity editor = Robolectric.buildActivity(Photo_Editor_Activity.class, intent).setup().get();
        // The long idle gives the editor time to load the chosen file before its drawable is read.
        idle(3000);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.originalImage)).getDrawable()).getBitmap();
        // Sampling at a quarter and three quarters across, at mid-height, checks that the chosen
        // photo's red left half and blue right half reach the editor. For an 80-wide bitmap these
        // are x=20 and x=60, and the loose thresholds absorb JPEG and scaling error.
        int left = shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
        int right = shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }

    @Test
    public void collageButtonOpensThePickerAndTickedPhotosOpenTheGrid() throws Exception {
        grantStorage();
        File a = makeCameraPhoto("a.jpg");
        File b = makeCameraPhoto("b.jpg");
        Intent intent = tap(launch(), R.id.btncollage);
        assertEquals(ImageSelectForCollageActivity.class.getName(), screen(intent));
        // The limit travels as the string "9", not as an int extra.
        assertEquals("9", intent.getStringExtra("noOfImage"));
        ImageSelectForCollageActivity picker = Robolectric.buildActivity(ImageSelectForCollageActivity.class, intent).setup().get();
        idle(300);
        pick(picker, 0);
        pick(picker, 1);
        picker.findViewById(R.id.btn_next).performClick();
        intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(Photo_Collage_Grid_Activity.class.getName(), screen(intent));
        ArrayList<String> paths = intent.getStringArrayListExtra("selectedImgList");
        assertEquals(2, paths.size());
        // Only membership is checked, so the order in which the photos were ticked does not
        // matter.
        assertTrue(paths.containsAll(Arrays.asList(a.getPath(), b.getPath())));
    }

    @Test
    public void collagePickerStopsAtTheLimitAndNeedsAPhotoToGoOn() throws Exception {
        grantStorage();
        // Ten photos, one more than the limit of nine, so the tenth pick runs into the limit.
        for (int i = 0; i < 10; i++) {
            makeCameraPhoto("p" + i + ".jpg");
        }
        Intent intent = tap(launch(), R.id.btncollage);
        ImageSelectForCollageActivity picker = Robolectric.buildActivity(ImageSelectForCollageActivity.class, intent).setup().get();
        idle(300);
        View next = picker.findViewById(R.id.btn_next);
        next.performClick();
        // Next with nothing ticked shows the picker_none toast and starts nothing.
        assertEquals(picker.getString(R.string.picker_none), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
        for (int i = 0; i < 10; i++) {
            pick(picker, i);
        }
        // The tenth pick is refused with the limit message formatted with 9, and the counter stays
        // at 9 / 9.
        assertEquals(picker.getString(R.string.picker_limit, 9), ShadowToast.getTextOfLatestToast());
        TextView count = picker.findViewById(R.id.txt_count);
        assertEquals("9 / 9", count.getText().toString());
        // Picking a ticked photo again unticks it and frees a slot. The counter drops from 9 / 9
        // to 8 / 9, and Next then carries 8 paths.
        pick(picker, 0);
        assertEquals("8 / 9", count.getText().toString());
        next.performClick();
        assertEquals(8, shadowOf(picker).getNextStartedActivity().getStringArrayListExtra("selectedImgList").size());
    }

    @Test
    public void galleryButtonOpensTheAlbum() {
        grantStorage();
        assertEquals(My_Album_Activity.class.getName(), screen(tap(launch(), R.id.btngallery)));
    }

    @Test
    public void aLoadedInterstitialShowsFirstThenItsScreenOpensWithTheAdFlag() throws Exception {
        grantStorage();
        // The controller is kept so the same activity can be paused and resumed many times.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Class<?>[] screens = {ImageSelectionForEditorActivity.class, ImageSelectForCollageActivity.class, My_Album_Activity.class};
        Intent intent = null;
        for (int i = 0; i < 3; i++) {
            // Each resume loads an ad on a coin toss; a loaded ad stays until it is shown.
            for (int k = 0; k < 40; k++) {
                // Forty tosses make a load near certain: all 40 failing on a fair coin has a
                // chance of 2^-40. The outer loop repeats this for each button, because showing an
                // ad uses it up.
                controller.pause().resume();
            }
            idle(100);
            main.findViewById(BUTTONS[i]).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // While the ad is up, a progress dialog shows and no screen has started yet; both
            // change only after the idle.
            assertNull(shadowOf(main).getNextStartedActivity());
            idle(1500);
            assertFalse(progress.isShowing());
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen(intent));
            // EXTRA_AD_PENDING must be true on all three started intents, not just the first one.
            assertTrue(intent.getBooleanExtra(AppConstants.EXTRA_AD_PENDING, false));
        }
        // The album reads the flag and skips its own ad: a tapped photo opens at once.
        makePhoto(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name)), "x.jpg", 80, 60, Color.RED, Color.BLUE);
        // Built from the intent left over from the last loop pass, which is the album's and
        // carries the ad flag.
        My_Album_Activity album = Robolectric.buildActivity(My_Album_Activity.class, intent).setup().get();
        idle(300);
        GridView grid = album.findViewById(R.id.gvMyalbum);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Full_Screen_Photo_Activity.class.getName(), screen(shadowOf(album).getNextStartedActivity()));
    }

    @Test
    public void drawerRatesSharesShowsAboutAndOpensMoreAppsOnlyWhenLoaded() {
        MainActivity main = launch();
        Menu menu = drawerMenu(main);
        ShadowActivity shadow = shadowOf(main);
        menu.performIdentifierAction(R.id.navigation_moreapps, 0);
        // With no app list loaded (cleared in setUp, and the server unreachable), More apps starts
        // nothing.
        assertNull(shadow.getNextStartedActivity());

        menu.performIdentifierAction(R.id.navigation_about, 0);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), screen(intent));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        // The About screen must show the app name from the app's own resources.
        assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.txt_app_name)).getText().toString());

        menu.performIdentifierAction(R.id.navigation_share, 0);
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent share = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the store web link built from PKG.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + PKG));

        // Rate: the web page while no store app is installed, the store's page once one is.
        shadowOf(TestSupport.app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PKG));
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PKG));
        // The web link is registered first, then the store link. After the second pass both
        // resolve, and the store link must be the one opened.
        for (Intent target : new Intent[]{web, store}) {
            // A ResolveInfo carrying a package and class name is enough for the intent to resolve.
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "viewer";
            info.activityInfo.name = "viewer.View";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(target, info);
            menu.performIdentifierAction(R.id.navigation_review, 0);
            assertEquals(target.getData(), shadow.getNextStartedActivity().getData());
        }
    }

    @Test
    public void moreAppsStripShowsFourAppsAndTheInstallIsRegisteredOnce() throws Exception {
        launch(); // the server is down: nothing is registered, so the next launch tries again
        // From here on the local server answers, and the earlier launch left nothing registered.
        LocalServer server = startServer();
        try {
            MainActivity main = launch();
            // Extra idle so the marketing request can complete and fill the strip.
            idle(1500);
            assertEquals(View.VISIBLE, main.findViewById(R.id.llmarketinglayout).getVisibility());
            // The home strip shows four entries, while the full list screen below shows six from
            // the same server.
            assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerViewMoreApps)).getAdapter().getItemCount());
            // installCount is per package and must be exactly 1 after this launch.
            assertEquals(1, server.installCount(PKG));

            drawerMenu(main).performIdentifierAction(R.id.navigation_moreapps, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(AppMarketingActivity.class.getName(), screen(intent));
            AppMarketingActivity more = Robolectric.buildActivity(AppMarketingActivity.class, intent).setup().get();
            assertEquals(6, ((RecyclerView) more.findViewById(R.id.smartapps_app_list)).getAdapter().getItemCount());

            launch();
            idle(1500);
            // A further launch with the server up must not register again, so the count stays at
            // 1.
            assertEquals(1, server.installCount(PKG));
        } finally {
            server.stop();
        }
    }

    @Test
    public void backClosesTheDrawerElseAsksForARating() {
        MainActivity main = launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation; frames then lets the layout settle.
        drawer.openDrawer(GravityCompat.START, false);
        frames(main);
        // The first back only closes the drawer, so no rating dialog may exist yet.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Cancel dismisses the dialog and leaves the activity running.
        rate.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(rate.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        // Rate us dismisses the dialog and starts the store link.
        rate.findViewById(R.id.btnrateus).performClick();
        assertFalse(rate.isShowing());
        assertEquals(Uri.parse("market://details?id=" + PKG), shadowOf(main).getNextStartedActivity().getData());

        main.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Later dismisses the dialog and finishes the activity, so this is the choice that exits.
        rate.findViewById(R.id.btnlater).performClick();
        assertFalse(rate.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstLaunchCopiesTheBundledStickersAndPatternsOnce() throws Exception {
        launch();
        idle(1000);
        File files = app().getFilesDir();
        // Each asset folder must be non-empty, with every file copied to the same relative path
        // under filesDir.
        String[] bundled = {"stickers/emoji", "stickers/shapes", "patterns/dots", "patterns/ripple"};
        for (String dir : bundled) {
            String[] names = app().getAssets().list(dir);
            String[] copied = new File(files, dir).list();
            // Neither listing guarantees an order, so both arrays are sorted before comparing.
            Arrays.sort(names);
            Arrays.sort(copied);
            assertTrue(names.length > 0);
            assertArrayEquals(names, copied);
            // Emptied now, a copy on the next launch would fill it again.
            new FileOutputStream(new File(files, dir + "/" + names[0])).close();
        }
        launch();
        idle(1000);
        for (String dir : bundled) {
            String[] names = app().getAssets().list(dir);
            Arrays.sort(names);
            // The first file must still be 0 bytes after the second launch, which shows the copy
            // ran on the first launch only.
            assertEquals(0, new File(files, dir + "/" + names[0]).length());
        }
    }
}
