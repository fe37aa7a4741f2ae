/*
 * Drives the crop screen, the sticker download screen, the share screen, the about screen and the
 * marketing list under Robolectric, each built from the intent its caller would send. setUp grants
 * storage, clears FileProvider's cache, starts the stub server and loads the sticker categories
 * into AppConstants.cachedItems, which openDownload reads by position; tearDown stops the server.
 * The crop screen takes its input and gives its output through static fields,
 * AppConstants.cropBitmap and Image_Crop_Activity.croppedBitmap, so crop() resets the output
 * before each run. Checks read shadow result codes, the latest toast, the latest dialog's views
 * and pixels of the bitmaps produced.
 */
package com.galvabex.collage.maker.photo.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvabex.collage.maker.photo.editor.MainActivity;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.smartapps.lib.ui.AppMarketingActivity;
import com.smartapps.lib.utils.MarketingConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.LocalServer;

import static com.galvabex.collage.maker.photo.editor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Crop, sticker download, share, about and more-apps screens. */
@RunWith(RobolectricTestRunner.class)
public class CropDownloadShareTest {
    /**
     * One server per test: started in setUp, stopped in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        grantStorage();
        resetFileProvider();
        server = startServer();
        // cachedItems is static and read both by the download screen and by openDownload.
        // Reloading it per test keeps the positions fixed, with position 2 as Animals and position
        // 0 as the bundled Emoji per the assertions.
        AppConstants.cachedItems = ColorUtils.loadCachedItems();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The 300 ms idle then
     * lets posted work and background loads finish before anything is asserted.
     */
    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(300);
        return activity;
    }

    /**
     * The id must name a TextView in root; otherwise the cast or the null lookup throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Image_Crop_Activity as an editor opens it on this photo; the options are tapped in turn, then Crop. */
    private static Image_Crop_Activity crop(Bitmap photo, int... taps) {
        // The screen reads its input from this static field, which may be null, as
        // failedCropSaysSoAndStays uses.
        AppConstants.cropBitmap = photo;
        // Cleared so a bitmap from an earlier crop can't satisfy the assertions that follow.
        Image_Crop_Activity.croppedBitmap = null;
        Image_Crop_Activity crop = build(Image_Crop_Activity.class, new Intent(app(), Image_Crop_Activity.class));
        RecyclerView options = crop.findViewById(R.id.recyclerView_crop);
        for (int option : taps) {
            // findViewHolderForAdapterPosition gives null for items not laid out, so only options
            // visible after setup can be tapped here.
            options.findViewHolderForAdapterPosition(option).itemView.performClick();
            idle(50);
        }
        // Crop is tapped after all the options, so the last option tapped decides the ratio.
        crop.findViewById(R.id.txtCrop).performClick();
        idle(100);
        return crop;
    }

    /** 200x100, left half red, right half blue. */
    private static Bitmap photo() {
        // Uncompressed ARGB_8888 with columns 0 to 99 red and 100 to 199 blue. The crop tests can
        // therefore compare pixels exactly rather than with assertColor.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(100, 0, 200, 100, paint);
        return bitmap;
    }

    @Test
    public void cropReturnsFreeOrFixedRatioCrop() {
        // Option 1 yields a 100 x 100 result. Red at x = 10 and blue at x = 90 mean the square
        // spans the seam at source column 100, between those two columns.
        Image_Crop_Activity square = crop(photo(), 1);
        assertEquals(Activity.RESULT_OK, shadowOf(square).getResultCode());
        assertTrue(square.isFinishing());
        Bitmap result = Image_Crop_Activity.croppedBitmap;
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(Color.RED, result.getPixel(10, 50));
        assertEquals(Color.BLUE, result.getPixel(90, 50));

        // Option 0 tapped after option 1 gives back the whole 200 x 100 frame, so a later tap
        // replaces the ratio an earlier one chose.
        crop(photo(), 1, 0);
        assertEquals(200, Image_Crop_Activity.croppedBitmap.getWidth());
        assertEquals(100, Image_Crop_Activity.croppedBitmap.getHeight());
    }

    @Test
    public void failedCropSaysSoAndStays() {
        // A null input bitmap must produce the failure toast, keep the screen open and leave
        // croppedBitmap at the null that crop() set.
        Image_Crop_Activity crop = crop(null, 1);
        assertEquals("Image crop failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
        assertNull(Image_Crop_Activity.croppedBitmap);
    }

    /** The download screen as the editor's download button opens it for a category. */
    private static Sticker_Download_From_Server_Activity openDownload(int position) {
        // The extras carry the same keys and values the collage editor's download button sends, so
        // the screen takes the same path as in the app.
        return build(Sticker_Download_From_Server_Activity.class, new Intent(app(), Sticker_Download_From_Server_Activity.class)
                .putExtra("stickerdirectoryname", AppConstants.cachedItems.get(position).getStickerDirectoryName())
                .putExtra("stickerDirectoryposition", position));
    }

    @Test
    public void downloadFetchesUnzipsAndApplies() throws Exception {
        Sticker_Download_From_Server_Activity screen = openDownload(2);
        assertEquals("Animals", text(screen.getWindow().getDecorView(), R.id.txtstickername));
        assertEquals(AppConstants.cachedItems.get(2).getStickerDescription(), text(screen.getWindow().getDecorView(), R.id.txtstickerSize));
        // Banner and resource are compared only at their centre pixels, because their sizes can
        // differ after scaling.
        Bitmap banner = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.Sticker_Banner_Imageview)).getDrawable()).getBitmap();
        Bitmap expected = BitmapFactory.decodeResource(screen.getResources(), R.drawable.sticker_banner_animals);
        assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), banner.getPixel(banner.getWidth() / 2, banner.getHeight() / 2));
        // Precondition: no animal stickers on disk yet, so the four counted later come from this
        // download.
        assertTrue(ColorUtils.getStickerPaths("animals", screen).isEmpty());

        screen.findViewById(R.id.btnDownloadSticker).performClick();
        // Two seconds of looper time cover the fetch from the stub server, the unzip and the
        // posted UI update.
        idle(2000);
        // The progress dialog is the latest dialog shown, and its done row, texts and percentage
        // report the outcome.
        View progress = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.llDone).getVisibility());
        assertEquals("Download complete.", text(progress, R.id.txtDownloadedText));
        assertEquals("100 %", text(progress, R.id.txtProgress));
        // The download must leave exactly four sticker files for the category, and the download
        // button disappears once they exist.
        assertEquals(4, ColorUtils.getStickerPaths("animals", screen).size());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDownloadSticker).getVisibility());

        screen.findViewById(R.id.btnApplySticker).performClick();
        // Apply closes the screen with RESULT_OK so the caller can use the new pack.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadOfflineOrFailedSaysSo() throws Exception {
        // Emoji is bundled, so the server has no zip of it.
        Sticker_Download_From_Server_Activity screen = openDownload(0);
        // The current network info is kept so the same connection can be restored after the
        // offline check.
        ConnectivityManager manager = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the screen's connectivity check fails before any request is made.
        shadowOf(manager).setActiveNetworkInfo(null);
        screen.findViewById(R.id.btnDownloadSticker).performClick();
        idle(300);
        assertEquals("Please check your internet connection !", ShadowToast.getTextOfLatestToast());
        // Null because no dialog has been shown in this test: going offline must show only the
        // toast.
        assertNull(ShadowDialog.getLatestDialog());

        // Back online, the request does go out, but the stub server has no zip for the bundled
        // Emoji category, so the download fails.
        shadowOf(manager).setActiveNetworkInfo(online);
        screen.findViewById(R.id.btnDownloadSticker).performClick();
        idle(2000);
        assertEquals("Some Issue In Download! Try Again.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txtDownloadedText));
        assertTrue(ColorUtils.getStickerPaths("emoji", screen).isEmpty());
        // After a failure nothing was saved, so the apply button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btnApplySticker).getVisibility());
    }

    @Test
    public void shareScreenShowsAndSharesSavedImage() throws Exception {
        // The file is written in the folder named after the app on external storage, where the
        // editor saves its output.
        File saved = makePhoto(new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name)),
                "Editor_1.jpg", 120, 80, Color.RED, Color.BLUE);
        Photo_Share_Activity share = build(Photo_Share_Activity.class,
                new Intent(app(), Photo_Share_Activity.class).putExtra(AppConstants.imagePathKey, saved.getPath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.img_saved)).getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        // Pixel (100, 40) lies in the blue right half of the 120 x 80 image; thresholds allow for
        // JPEG drift.
        int right = shown.getPixel(100, 40);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

        share.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser, and the SEND intent it wraps sits in its EXTRA_INTENT extra.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through this FileProvider authority. Clearing the provider's cache
        // in setUp lets its roots match this test's storage folder.
        assertEquals("com.galvabex.collage.maker.photo.editor.provider", stream.getAuthority());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            // The provider's stream must report the saved file's full length as available.
            assertEquals(saved.length(), in.available());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutUsActivity about = build(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class));
        assertEquals("Photo Collage Maker", text(about.getWindow().getDecorView(), R.id.txt_app_name));
        assertEquals("Version 1.0", text(about.getWindow().getDecorView(), R.id.txt_version));
    }

    @Test
    public void moreAppsListsLoadedApps() {
        // Cleared so the loop below waits for this run's load of the app list.
        MarketingConstants.appList = null;
        MainActivity home = build(MainActivity.class, new Intent(app(), MainActivity.class));
        // Polls up to 40 times 100 ms, or four seconds of looper time, stopping as soon as the
        // list has loaded.
        for (int i = 0; i < 40 && MarketingConstants.appList == null; i++) {
            idle(100);
        }
        ((ViewGroup) home.findViewById(R.id.llmarketinglayout)).getChildAt(0).performClick();
        AppMarketingActivity apps = build(AppMarketingActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView list = apps.findViewById(R.id.smartapps_app_list);
        List<String> names = new ArrayList<>();
        // Only laid-out rows are children, so names holds the visible rows, while the adapter
        // count below covers all six.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.smartapps_app_name));
        }
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Sketch Pad", names.get(0));
        assertEquals("Sticker Chat", names.get(5));
    }
}
