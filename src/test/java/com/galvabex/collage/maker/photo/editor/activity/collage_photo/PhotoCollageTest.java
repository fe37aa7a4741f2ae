/*
 * Runs the collage editor end to end under Robolectric. open() makes coloured photos in DCIM,
 * walks home, Collage, the picker and Next, and keeps the resulting Photo_Collage_Grid_Activity in
 * a and its capture layout in canvas. Pixels are read by drawing canvas into a new bitmap, and box
 * and cell turn a fraction of a cell into canvas coordinates, so checks hold across layouts and
 * sizes. Tab, click and tap idle the looper afterwards so the screen's posted work lands before
 * the next step. The server address travels in the server.url system property, which some tests
 * repoint and tearDown clears.
 */
package com.galvabex.collage.maker.photo.editor.activity.collage_photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvabex.collage.maker.photo.editor.MainActivity;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.Stickerview.TextSticker;
import com.galvabex.collage.maker.photo.editor.fragment.TextEditFragment;
import com.galvabex.collage.maker.photo.editor.TestSupport;
import com.galvabex.collage.maker.photo.editor.activity.Image_Crop_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Photo_Share_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Sticker_Download_From_Server_Activity;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.util.ArrayList;

import stubs.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static com.galvabex.collage.maker.photo.editor.TestSupport.assertColor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collage jobs, run in Photo_Collage_Grid_Activity as the app reaches it: home >
 * Collage > the picker with the photos ticked > Next. Photo i is COLORS[i] on its left half and
 * black on its right half, so a cell shows its photo's colour at a quarter of its width.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCollageTest {
    /**
     * Entry i is photo i's left-half colour. Five entries limit open(n) to at most five photos.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    /**
     * View ids of the grid cells in order. Cell i shows photo i until a swap or a replace changes
     * it.
     */
    static final int[] CELLS = {R.id.image_add1, R.id.image_add2, R.id.image_add3, R.id.image_add4, R.id.image_add5};
    /**
     * The stub server started in setUp and stopped in tearDown.
     */
    LocalServer server;
    /**
     * The collage screen under test, reassigned by every call to open.
     */
    Photo_Collage_Grid_Activity a;
    /**
     * The capture layout: what shot() draws and what box() measures from.
     */
    View canvas;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        server = TestSupport.startServer();
        TextEditFragment.opacity = 100; // as in a fresh app: the editor's tests leave it changed
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the address left by startServer or by a test that repointed it, so no later test
        // sees a stopped server's port.
        System.clearProperty("server.url");
    }

    void open(int n) throws Exception {
        open(n, false);
    }

    /**
     * Makes n photos, then home (which copies the bundled packs) > Collage > tick them > Next;
     * with lastUnreadable, the last one's file holds no picture by the time Next is tapped.
     */
    void open(int n, boolean lastUnreadable) throws Exception {
        // Absolute paths, because the picker's photoPaths list is searched with these strings.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            paths.add(photo("p" + i, COLORS[i]).getAbsolutePath());
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle lets home's start-up work, including copying the bundled packs, finish before
        // Collage is tapped.
        TestSupport.idle(500);
        home.findViewById(R.id.btncollage).performClick();
        // The click only records the picker's intent; the longer idle lets home's pending work
        // finish before that intent is used.
        TestSupport.idle(1500);
        ImageSelectForCollageActivity picker = Robolectric.buildActivity(ImageSelectForCollageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        for (String path : paths) {
            pick(picker, path);
        }
        if (lastUnreadable) {
            // The file is overwritten after it was ticked but before Next, so the picker accepts
            // it while the grid can't decode it.
            Files.write(Paths.get(paths.get(n - 1)), "not a picture".getBytes());
        }
        picker.findViewById(R.id.btn_next).performClick();
        // The grid is built from the picker's started intent, which carries the ticked paths in
        // order.
        a = Robolectric.buildActivity(Photo_Collage_Grid_Activity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        TestSupport.idle(1500);
        canvas = a.findViewById(R.id.captureLayout);
    }

    static File photo(String name, int color) throws Exception {
        // Each photo is 200 x 150 with its colour on the left half and black on the right. An
        // upright photo filling its cell shows its colour at 0.25 of the width and black at 0.75.
        return TestSupport.makePhoto(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name + ".jpg", 200, 150, color, Color.BLACK);
    }

    static void pick(ImageSelectForCollageActivity picker, String path) {
        GridView grid = picker.findViewById(R.id.grid_photos);
        // The position is the path's index in the picker's own list, so the grid item clicked is
        // the one showing that file.
        int pos = picker.photoPaths.indexOf(path);
        grid.performItemClick(null, pos, pos);
    }

    Bitmap shot() {
        // Always draws at the canvas's current size, so ratio changes and later edits show in the
        // next shot.
        Bitmap b = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(b));
        return b;
    }

    /**
     * Draws a whole new shot on every call, so each read sees the screen as it is now.
     */
    int px(int x, int y) {
        return shot().getPixel(x, y);
    }

    /** Cell i's left, top, width and height on the canvas. */
    int[] box(int i) {
        View c = a.findViewById(CELLS[i]);
        int[] p = new int[2], q = new int[2];
        c.getLocationInWindow(p);
        canvas.getLocationInWindow(q);
        // Both locations are in window coordinates, and their difference gives the cell's offset
        // inside the canvas, the space shot() draws in.
        return new int[]{p[0] - q[0], p[1] - q[1], c.getWidth(), c.getHeight()};
    }

    /** The canvas pixel at fractions (fx, fy) of cell i. */
    int cell(int i, float fx, float fy) {
        int[] b = box(i);
        // For example, a cell at (10, 20) sized 100 x 200 with fx 0.25 and fy 0.5 reads canvas
        // pixel (35, 120).
        return px(b[0] + (int) (b[2] * fx), b[1] + (int) (b[3] * fy));
    }

    void tab(int i) {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(i).select();
        TestSupport.idle(300);
    }

    /**
     * Performs the click, then idles 300 ms so the screen's response is drawn before the next
     * read.
     */
    void click(int id) {
        a.findViewById(id).performClick();
        TestSupport.idle(300);
    }

    /** Picks layout pos in the layout list of the first tab. */
    void layout(int pos) {
        tab(0);
        ((RecyclerView) a.findViewById(R.id.rvCollage)).getLayoutManager().findViewByPosition(pos).performClick();
        TestSupport.idle(300);
    }

    /** Taps item pos of a list as a finger would. */
    void tap(int list, int pos) {
        RecyclerView rv = a.findViewById(list);
        // Scrolling first lays the item out; without it, findViewByPosition returns null for
        // off-screen positions.
        rv.scrollToPosition(pos);
        TestSupport.idle(200);
        View item = rv.getLayoutManager().findViewByPosition(pos);
        // getX and getY are relative to the list, so down and up land on the item's centre. This
        // reaches lists that react to touches rather than to performClick.
        touch(rv, MotionEvent.ACTION_DOWN, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
        touch(rv, MotionEvent.ACTION_UP, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
        TestSupport.idle(300);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0, so each call is a
        // separate gesture step.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void photosFillFirstLayoutAndAnotherLayoutRebuildsGrid() throws Exception {
        open(3);
        // collage_3_1: photo 1 across the top, photos 2 and 3 side by side below
        for (int i = 0; i < 3; i++) {
            // Colour at a quarter and black at three quarters of the width show that each cell
            // holds its own photo, upright and unflipped.
            assertColor(COLORS[i], cell(i, .25f, .5f));
            assertColor(Color.BLACK, cell(i, .75f, .5f));
        }
        // The top cell is more than twice as wide as a lower one, because it spans the width that
        // cells 2 and 3 share.
        assertTrue(box(0)[2] > 2 * box(1)[2]);
        layout(1);
        RecyclerView layouts = a.findViewById(R.id.rvCollage);
        assertEquals(View.VISIBLE, layouts.getVisibility());
        // For three photos the layout list offers exactly two layouts.
        assertEquals(2, layouts.getAdapter().getItemCount());
        // collage_3_2: three columns of the same photos
        for (int i = 0; i < 3; i++) {
            assertColor(COLORS[i], cell(i, .25f, .5f));
            // The 1.0 delta allows for rounding when the width is split into three columns.
            assertEquals(box(0)[2], box(i)[2], 1.0);
            assertTrue(box(i)[3] > 2 * box(i)[2]);
        }
        // a picked file that is no picture: the screen says so and closes
        open(3, true);
        assertTrue(a.isFinishing());
        assertEquals("This image can't be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spacingRadiusAndPaddingBarsChangeGrid() throws Exception {
        open(2);
        tab(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llAdjustLayout).getVisibility());
        // Before any spacing, x = 20 at mid height falls inside the first photo's red half.
        int mid = canvas.getHeight() / 2;
        assertColor(Color.RED, px(20, mid));
        click(R.id.llAdjustSpacing);
        ((SeekBar) a.findViewById(R.id.sbSpacing)).setProgress(40);
        TestSupport.idle(300);
        // Spacing 40 moves the cells inward, so the same point now shows the white frame.
        assertColor(Color.WHITE, px(20, mid));
        // Re-read after spacing, because the cell moved; 8 px inside its corner is still red.
        int[] b = box(0);
        assertColor(Color.RED, px(b[0] + 8, b[1] + 8));
        click(R.id.llAdjustRadius);
        assertEquals(View.VISIBLE, a.findViewById(R.id.sbRadius).getVisibility());
        ((SeekBar) a.findViewById(R.id.sbRadius)).setProgress(60);
        TestSupport.idle(300);
        // Radius 60 rounds the corners, so a point 8 px from the corner falls outside the curve
        // and shows white.
        assertColor(Color.WHITE, px(b[0] + 8, b[1] + 8));
        // At mid height the same x still shows red: the radius changes only the corners.
        assertColor(Color.RED, px(b[0] + 8, mid));
        click(R.id.llAdjustPadding);
        ((SeekBar) a.findViewById(R.id.sbPadding)).setProgress(40);
        TestSupport.idle(300);
        // Padding 40 pushes the photo in from the cell edge, so the point at 8 px turns white
        // while the cell's own centre stays red.
        assertColor(Color.WHITE, px(b[0] + 8, mid));
        assertColor(Color.RED, cell(0, .25f, .5f));
    }

    @Test
    public void colourGradientPatternAndDownloadedPatternFillFrame() throws Exception {
        open(2);
        tab(2);
        tap(R.id.rvBackground, 0);
        tap(R.id.rvColor1, 9);
        // Corner (3, 3) lies outside every cell and shows the background, here the value the
        // swatch at position 9 is expected to give.
        assertColor(Color.parseColor("#4CAF50"), px(3, 3));
        tap(R.id.rvBackground, 1);
        tap(R.id.rvGradient, 0);
        // The first gradient's top-left pixel must match what the frame corner shows.
        assertColor(BitmapFactory.decodeStream(a.getAssets().open("gradient/gradient_1.png")).getPixel(0, 0), px(3, 3));
        // The pack copy at home start puts the bundled patterns under files/patterns.
        File patterns = new File(a.getFilesDir(), "patterns");
        tap(R.id.rvBackground, 2);
        tap(R.id.rvPattern, 0);
        assertColor(BitmapFactory.decodeFile(new File(patterns, "dots/dots_1.png").getPath()).getPixel(0, 0), px(3, 3));
        // stripes is not bundled: its download button shows, and the download brings its patterns
        tap(R.id.rvBackground, 4);
        // Position 4 has no local files, so the pattern list hides and the download button shows.
        assertEquals(View.GONE, a.findViewById(R.id.llPatternBackground).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadPatternLayout).getVisibility());
        // first from a server without that category (404 with a body): the dialog says so, nothing arrives
        System.setProperty("server.data", "target/no-such-data");
        LocalServer without = LocalServer.start(0);
        System.clearProperty("server.data");
        // The app is repointed to the server without the category for the first attempt.
        System.setProperty("server.url", without.getUrl());
        click(R.id.btnDownloadPattern);
        TestSupport.idle(1000);
        // Stopped only after the idle, so the request has been answered before the server goes.
        without.stop();
        assertEquals("Some Issue In Download! Try Again.", downloadedText());
        // txtDone closes the result dialog and returns to the background panel.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDone).performClick();
        assertFalse(new File(patterns, "stripes").exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadPatternLayout).getVisibility());
        // Restores the main server, which has the stripes zip, for the second attempt.
        System.setProperty("server.url", server.getUrl());
        click(R.id.btnDownloadPattern);
        TestSupport.idle(2000);
        assertEquals("Download complete.", downloadedText());
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPatternBackground).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.downloadPatternLayout).getVisibility());
        // The stripes download brings three patterns.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rvPattern)).getAdapter().getItemCount());
        tap(R.id.rvPattern, 1);
        // The second pattern, at position 1, is read from the file 2.png.
        int stripe = BitmapFactory.decodeFile(new File(patterns, "stripes/2.png").getPath()).getPixel(0, 0);
        assertColor(stripe, px(3, 3));
        // a grid rebuilt in another layout keeps the background
        layout(1);
        // Changing the layout rebuilds the grid, but the corner must still show the stripe.
        assertColor(stripe, px(3, 3));
    }

    static String downloadedText() {
        // Requires a dialog to have been shown: it reads the latest dialog's result text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDownloadedText)).getText().toString();
    }

    @Test
    public void failedPatternDownloadSaysSoAndKeepsDownloadButton() throws Exception {
        open(2);
        // Nothing is expected to listen on port 1 of the loopback address, so the download fails
        // quickly.
        System.setProperty("server.url", "http://127.0.0.1:1");
        tab(2);
        // Position 5 is another category that is not bundled, so its download button is what gets
        // clicked.
        tap(R.id.rvBackground, 5);
        click(R.id.btnDownloadPattern);
        TestSupport.idle(1000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Some Issue In Download! Try Again.", downloadedText());
        dialog.findViewById(R.id.txtDone).performClick();
        TestSupport.idle(300);
        assertFalse(dialog.isShowing());
        // After the dialog closes, the blur layer behind it hides and the download button stays,
        // so the user can try again.
        assertEquals(View.GONE, a.findViewById(R.id.blur_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadPatternLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llPatternBackground).getVisibility());
    }

    @Test
    public void stickerPackAddsStickerAndEmptyPackOffersDownload() throws Exception {
        open(2);
        int cx = canvas.getWidth() / 2, cy = canvas.getHeight() / 2;
        // The canvas centre starts white, so a sticker placed there is what changes that pixel.
        assertColor(Color.WHITE, px(cx, cy));
        tab(3);
        RecyclerView packs = a.findViewById(R.id.rvStickers);
        assertEquals(View.VISIBLE, packs.getVisibility());
        // Five sticker packs are listed.
        assertEquals(5, packs.getAdapter().getItemCount());
        // Tapping a bundled pack's image opens its sticker pager.
        packs.getLayoutManager().findViewByPosition(0).findViewById(R.id.sticker_img).performClick();
        TestSupport.idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.stickerLayout).getVisibility());
        ViewPager pager = a.findViewById(R.id.stickerPager);
        ((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        TestSupport.idle(300);
        File emoji = new File(a.getFilesDir(), "stickers/emoji/emoji_1.png");
        // The sticker file's pixel at (60, 60) is expected at the canvas centre.
        assertColor(BitmapFactory.decodeFile(emoji.getPath()).getPixel(60, 60), px(cx, cy));
        // animals is downloadable: no files yet, so its download button shows and opens the download screen
        packs.getLayoutManager().findViewByPosition(2).findViewById(R.id.sticker_img).performClick();
        TestSupport.idle(300);
        assertEquals(View.GONE, a.findViewById(R.id.stickerLayout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloadLayout).getVisibility());
        click(R.id.btnDownloadSticker);
        // The download screen is started for a result, and it carries the pack's name and its
        // position in the list.
        IntentForResult download = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Sticker_Download_From_Server_Activity.class.getName(), download.intent.getComponent().getClassName());
        assertEquals("animals", download.intent.getStringExtra("stickerdirectoryname"));
        assertEquals(2, download.intent.getIntExtra("stickerDirectoryposition", -1));
        // Cleared so the null check below reflects only the second, offline click.
        shadowOf(a).clearNextStartedActivities();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the second click must toast and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btnDownloadSticker);
        assertEquals("Please check your internet connection !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Sampled pixels that differ between two shots. */
    static int diff(Bitmap x, Bitmap y) {
        // Samples every second row and column, a quarter of the pixels, so a count of 200 stands
        // for roughly 800 changed pixels.
        int n = 0;
        for (int j = 0; j < x.getHeight(); j += 2) {
            for (int i = 0; i < x.getWidth(); i += 2) {
                // Exact comparison: two shots of an unchanged screen give identical pixels.
                if (x.getPixel(i, j) != y.getPixel(i, j)) n++;
            }
        }
        return n;
    }

    @Test
    public void textStickerIsAddedTappedAndRestyled() throws Exception {
        open(2);
        Bitmap plain = shot();
        tab(4);
        assertEquals(View.VISIBLE, a.findViewById(R.id.statustextLayout).getVisibility());
        ((EditText) a.findViewById(R.id.addTxtEditText)).setText("Hello");
        click(R.id.icondone);
        Bitmap text = shot();
        // Confirming "Hello" must change more than 200 samples of the canvas.
        assertTrue(diff(plain, text) > 200);
        // Adding text opens the text edit pages for the new sticker.
        View edit = a.findViewById(R.id.textlayoutforedit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // closed, then a tap on the sticker opens its pages again
        ((ViewGroup) edit).getChildAt(0).performClick();
        assertEquals(View.GONE, edit.getVisibility());
        View sv = a.findViewById(R.id.stickerView);
        // A tap at the centre of stickerView, where the new text sits, must reopen the edit pages.
        touch(sv, MotionEvent.ACTION_DOWN, sv.getWidth() / 2f, sv.getHeight() / 2f);
        touch(sv, MotionEvent.ACTION_UP, sv.getWidth() / 2f, sv.getHeight() / 2f);
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, edit.getVisibility());
        RecyclerView colours = a.findViewById(R.id.recyclerViewTxtColor);
        colours.getLayoutManager().findViewByPosition(0).findViewById(R.id.colorLayout).performClick();
        TestSupport.idle(300);
        Bitmap red = shot();
        // Counts only pixels exactly in the first swatch's colour. Antialiased edges blend, so
        // only solid glyph pixels count.
        int n = 0;
        for (int y = 0; y < red.getHeight(); y++) {
            for (int x = 0; x < red.getWidth(); x++) {
                n += red.getPixel(x, y) == Color.parseColor("#F44336") ? 1 : 0;
            }
        }
        assertTrue("text pixels in the first swatch's colour: " + n, n > 100);
        // Choosing the first font must redraw the text differently from the previous shot.
        tap(R.id.recyclerViewFont, 0);
        Bitmap font = shot();
        assertTrue(diff(red, font) > 100);
        // a shadow chosen on the bar before any shadow swatch is drawn in colorAccent
        ((SeekBar) a.findViewById(R.id.txtshadowseekbar)).setProgress(1);
        // textPaint is private, so it is read by reflection from the static selectedSticker the
        // screen keeps.
        Field paint = TextSticker.class.getDeclaredField("textPaint");
        paint.setAccessible(true);
        assertEquals(a.getColor(R.color.colorAccent), ((Paint) paint.get(Photo_Collage_Grid_Activity.selectedSticker)).getShadowLayerColor());
        font = shot();
        ((RecyclerView) a.findViewById(R.id.recyclerViewTxtShadow)).getLayoutManager().findViewByPosition(4).findViewById(R.id.colorLayout).performClick();
        TestSupport.idle(300);
        assertTrue(diff(font, shot()) > 100);
        // a new text confirmed empty adds nothing
        Bitmap done = shot();
        // Leaving the text tab and coming back starts a new, empty text.
        tab(0);
        tab(4);
        click(R.id.icondone);
        // Confirming the empty text must leave every sampled pixel unchanged.
        assertEquals(0, diff(done, shot()));
    }

    @Test
    public void eachRatioResizesCanvas() throws Exception {
        open(4);
        tab(5);
        int w = canvas.getWidth();
        // Expected width and height per ratio position: 1:1, 4:5, 5:4, 3:4, 4:3, 1:2, 2:1 of the
        // starting width. With w = 1000, position 1 gives 800 x 1000. Integer division rounds
        // down, as the layout's sizes are expected to.
        int[][] sizes = {{w, w}, {4 * w / 5, w}, {w, 4 * w / 5}, {3 * w / 4, w}, {w, 3 * w / 4}, {w / 2, w}, {w, w / 2}};
        for (int i = 0; i < 7; i++) {
            tap(R.id.rvRatio, i);
            assertEquals("ratio " + i, sizes[i][0], canvas.getWidth());
            assertEquals("ratio " + i, sizes[i][1], canvas.getHeight());
            // The main frame's height follows the canvas height for every ratio.
            assertEquals(sizes[i][1], a.findViewById(R.id.mainFrame).getHeight());
        }
    }

    @Test
    public void cellBarRotatesFlipsAndFiltersOnlyTappedCell() throws Exception {
        open(2);
        // Tapping a cell opens the quick bar, whose commands act on that cell only.
        click(R.id.image_add1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.quickLayout).getVisibility());
        click(R.id.imgrotate);
        // After rotation the photo's red left half lies at the top of the cell and the black half
        // at the bottom.
        assertColor(Color.RED, cell(0, .5f, .25f));
        assertColor(Color.BLACK, cell(0, .5f, .75f));
        // The vertical flip swaps top and bottom of the rotated photo.
        click(R.id.imgFlipV);
        assertColor(Color.BLACK, cell(0, .5f, .25f));
        assertColor(Color.RED, cell(0, .5f, .75f));
        // Cell 1 is still untouched.
        assertColor(Color.GREEN, cell(1, .25f, .5f));
        click(R.id.image_add2);
        // The horizontal flip on cell 1 moves its green half to the right.
        click(R.id.imgflipH);
        assertColor(Color.BLACK, cell(1, .25f, .5f));
        assertColor(Color.GREEN, cell(1, .75f, .5f));
        click(R.id.imgfilter);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rvFilter).getVisibility());
        // The filter at position 9 turns black white and green magenta, which is consistent with
        // inverting each channel.
        tap(R.id.rvFilter, 9);
        assertColor(Color.WHITE, cell(1, .25f, .5f));
        assertColor(Color.MAGENTA, cell(1, .75f, .5f));
        // Cell 0 keeps its rotation and flip: the filter applied only to cell 1.
        assertColor(Color.BLACK, cell(0, .5f, .25f));
        assertColor(Color.RED, cell(0, .5f, .75f));
    }

    @Test
    public void cellBarReplaceAndCropChangeOnlyThatCell() throws Exception {
        open(2);
        // Made after open, so this photo was never ticked and only the replace can bring it in.
        String yellow = photo("new", Color.YELLOW).getPath();
        click(R.id.image_add1);
        click(R.id.imgreplace);
        IntentForResult pickIntent = shadowOf(a).getNextStartedActivityForResult();
        // Replace asks the picker for one image, passed as the string "1".
        assertEquals("1", pickIntent.intent.getStringExtra("noOfImage"));
        // A cancelled pick leaves the cell as it was.
        shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_CANCELED, null);
        assertColor(Color.RED, cell(0, .25f, .5f));
        // The picker is built from the very intent the grid started for the result.
        ImageSelectForCollageActivity picker = Robolectric.buildActivity(ImageSelectForCollageActivity.class, pickIntent.intent).setup().get();
        pick(picker, yellow);
        // With a limit of one, a single pick finishes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_OK, null);
        TestSupport.idle(300);
        assertColor(Color.YELLOW, cell(0, .25f, .5f));
        assertColor(Color.GREEN, cell(1, .25f, .5f));
        // crop: the right edge of the crop window dragged to the middle keeps the yellow half
        click(R.id.image_add1);
        click(R.id.imgcrop);
        IntentForResult cropIntent = shadowOf(a).getNextStartedActivityForResult();
        Image_Crop_Activity crop = Robolectric.buildActivity(Image_Crop_Activity.class, cropIntent.intent).setup().get();
        TestSupport.idle(300);
        // the crop view fits the image inside a 12 dp margin
        View view = crop.findViewById(R.id.cropImageView);
        Bitmap image = AppConstants.cropBitmap;
        // The 12 dp margin converted to pixels with the display density.
        float margin = 12 * view.getResources().getDisplayMetrics().density;
        // The image is scaled to fit inside the margins. For example, a 400 x 600 view at density
        // 1 with a 200 x 150 image gives min(376 / 200, 576 / 150) = 1.88.
        float scale = Math.min((view.getWidth() - 2 * margin) / image.getWidth(), (view.getHeight() - 2 * margin) / image.getHeight());
        // The image's right edge lies at the view centre plus half the scaled width, 200 + 188 =
        // 388 in that example.
        float right = view.getWidth() / 2f + image.getWidth() * scale / 2, y = view.getHeight() / 2f;
        // Presses 2 px inside that edge to grab it, then drags it to the centre, so the crop
        // window keeps the photo's yellow left half.
        touch(view, MotionEvent.ACTION_DOWN, right - 2, y);
        touch(view, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, y);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, y);
        crop.findViewById(R.id.txtCrop).performClick();
        TestSupport.idle(300);
        assertTrue(crop.isFinishing());
        // The crop screen's own result code is handed back to the grid as the crop result.
        shadowOf(a).receiveResult(cropIntent.intent, shadowOf(crop).getResultCode(), null);
        TestSupport.idle(300);
        // With only the yellow half left, yellow now shows at three quarters of the cell too.
        assertColor(Color.YELLOW, cell(0, .75f, .5f));
        // Cell 1 still shows its black right half.
        assertColor(Color.BLACK, cell(1, .75f, .5f));
    }

    @Test
    public void longPressDraggedOntoAnotherCellSwapsThem() throws Exception {
        open(3);
        View from = a.findViewById(R.id.image_add1), to = a.findViewById(R.id.image_add3);
        // The long click must be consumed, which starts the drag from cell 1.
        assertTrue(from.performLongClick());
        // The local state is the dragged view, so the cell it is dropped on can tell which cell
        // was dragged.
        DragEventBuilder drag = DragEventBuilder.newBuilder().setLocalState(from);
        // The source cell refuses DRAG_STARTED while the target accepts it, so only other cells
        // can receive the drop.
        assertFalse(from.dispatchDragEvent(drag.setAction(DragEvent.ACTION_DRAG_STARTED).build()));
        assertTrue(to.dispatchDragEvent(drag.setAction(DragEvent.ACTION_DRAG_STARTED).build()));
        assertTrue(to.dispatchDragEvent(drag.setAction(DragEvent.ACTION_DROP).build()));
        // The source gets DRAG_ENDED with a successful result, as after a real drop.
        from.dispatchDragEvent(drag.setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).build());
        TestSupport.idle(300);
        // Cells 0 and 2 trade photos, and cell 1 keeps green.
        assertColor(Color.BLUE, cell(0, .25f, .5f));
        assertColor(Color.GREEN, cell(1, .25f, .5f));
        assertColor(Color.RED, cell(2, .25f, .5f));
        // the swap holds when the grid is rebuilt in another layout
        layout(1);
        assertColor(Color.BLUE, cell(0, .25f, .5f));
        assertColor(Color.RED, cell(2, .25f, .5f));
    }

    @Test
    public void saveWritesJpegToAlbumAndOpensShare() throws Exception {
        open(5);
        tab(5);
        // Ratio position 1 is the 4:5 canvas.
        tap(R.id.rvRatio, 1);
        click(R.id.btnSave);
        TestSupport.idle(1500);
        File album = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name));
        File[] files = album.listFiles();
        // Storage is new in each test, so the album holds only this save.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath(), o);
        // outMimeType comes from decoding the bytes, so this checks the content is JPEG and not
        // just the file name.
        assertEquals("image/jpeg", o.outMimeType);
        // a 4:5 canvas under 1000 px is scaled up to 800 x 1000
        assertEquals(800, saved.getWidth());
        assertEquals(1000, saved.getHeight());
        int[] b = box(0);
        // Canvas-to-file scale. For example, a canvas 500 px high gives k = 2.
        float k = 1000f / canvas.getHeight();
        // Cell 0's quarter-width, mid-height point scaled into the saved image must be red.
        assertColor(Color.RED, saved.getPixel((int) ((b[0] + b[2] / 4) * k), (int) ((b[1] + b[3] / 2) * k)));
        // After saving, the share screen is started with the saved file's path.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Photo_Share_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals(files[0].getPath(), share.getStringExtra(AppConstants.imagePathKey));
        // back first closes the open ratio list; once saved, the next back leaves without asking
        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.rlControlLayer).getVisibility());
        // The work was saved, so this back finishes the screen without the unsaved-work dialog.
        a.onBackPressed();
        TestSupport.idle(1500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWithUnsavedWorkAsksYesNoSave() throws Exception {
        open(2);
        // Unsaved work makes back ask first, offering Yes, Save and a negative button.
        a.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Yes", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Save", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The negative button closes the dialog and keeps the editor open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(300);
        assertFalse(ask.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Yes on the second back leaves the screen.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(300);
        assertTrue(a.isFinishing());
    }
}
