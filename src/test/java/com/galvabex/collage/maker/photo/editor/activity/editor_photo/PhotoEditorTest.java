/*
 * Drives the photo editor screen through Robolectric against a known 400x300 JPEG and checks each
 * editing tool by the pixels it leaves on screen or in the saved file. Every test starts from
 * open(), which writes the photo, points AppConstants.selectedImagePath at it and builds the
 * activity. The helpers then act like a user: tab() picks a tool panel, tap(), slide(), item() and
 * tapItem() send clicks or touches, and clickParent() clicks an icon's container. Each action is
 * followed by TestSupport.idle before the screen is read. The results are read through shot(),
 * canvasPixel() and find(), which compare colours loosely with near().
 */
package com.galvabex.collage.maker.photo.editor.activity.editor_photo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.TestSupport;
import com.galvabex.collage.maker.photo.editor.activity.Image_Crop_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Photo_Share_Activity;
import com.galvabex.collage.maker.photo.editor.activity.Sticker_Download_From_Server_Activity;
import com.galvabex.collage.maker.photo.editor.fragment.TextEditFragment;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;
import com.galvabex.collage.maker.photo.editor.utils.ColorUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor's jobs, on a 400x300 photo: red left half, blue right half, green bottom band.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {
    /**
     * Colours the tests look for in shots of the sticker layers. They are matched through near(),
     * so JPEG and antialiasing shifts still count.
     */
    static final int GREEN = 0xff4caf50, TEAL = 0xff009688, ORANGE = 0xffff9800;
    /**
     * The editor activity built fresh for every test by open(), so no test sees another's edits.
     */
    Photo_Editor_Activity editor;

    /**
     * The activity is built only after the photo file exists and selectedImagePath names it,
     * because the editor loads that path while it starts.
     */
    @Before
    public void open() throws Exception {
        TestSupport.grantStorage();
        // The photo rows 0 to 223 are red on the left (x below 200) and blue on the right, and
        // rows 224 to 299 are a green band across the whole width.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 224, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 224, 400, 300, paint);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG quality 95 still shifts colours slightly, which is why every colour check goes
            // through near() and not exact equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // as ImageSelectionForEditorActivity opens the editor on a tapped photo
        AppConstants.selectedImagePath = photo.getPath();
        // setup() takes the activity through create, start and resume, so the layout exists when
        // the tests read it.
        editor = Robolectric.buildActivity(Photo_Editor_Activity.class, new Intent(TestSupport.app(), Photo_Editor_Activity.class)).setup().get();
        TestSupport.idle(3000);
    }

    View v(int id) {
        return editor.findViewById(id);
    }

    /**
     * Draws the view into a new bitmap of its current size, so a view that has not been laid out
     * yet gives a zero-size bitmap and an exception.
     */
    static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A pixel of the 320x320 canvas as shown. */
    int canvasPixel(int x, int y) {
        // Assuming the photo is fitted to the 320 px width at scale 0.8, it spans 240 px starting
        // at y=40. Canvas (80,120) then maps to photo (100,100), which is red, and canvas
        // (240,120) maps to photo (300,100), which is blue.
        return shot(v(R.id.mainLayoutRelative)).getPixel(x, y);
    }

    /**
     * Sums the absolute red, green and blue differences and ignores alpha. For example, (250,3,2)
     * against pure red gives 5+3+2=10, which is below 40, so it counts as near.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /** The centre of the pixels near a colour and their count, or null when there are none. */
    static float[] find(Bitmap bitmap, int color) {
        // The count is kept as a float so the divisions below give a fractional centre. Index 2 of
        // the result is the pixel count, which the text tests compare as an area.
        float x = 0, y = 0, n = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (near(bitmap.getPixel(i, j), color)) {
                    x += i;
                    y += j;
                    n++;
                }
            }
        }
        return n == 0 ? null : new float[]{x / n, y / n, n};
    }

    /**
     * Selecting a tab opens that tab's tool panel. The position numbers used by the tests (0
     * ratio, 1 background, 2 adjust, 3 filter, 4 crop, 5 rotate, 6 bubble, 7 stickers, 8 text)
     * follow from what each test goes on to use.
     */
    void tab(int position) {
        ((TabLayout) v(R.id.tablayout)).getTabAt(position).select();
        TestSupport.idle(500);
    }

    /**
     * Coordinates are in the view's own space because the events go straight to its
     * dispatchTouchEvent. The up event comes 50 ms after the down at the same point, so the view
     * sees a tap and not a drag.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(300);
    }

    /** Drags a seek bar's thumb to a fraction of its width. */
    void slide(int id, float fraction) {
        View bar = v(id);
        // The tap lands at the vertical middle, so the bar must jump its thumb to the touched x. A
        // fraction of 1 taps the right edge, which gives the bar's maximum.
        tap(bar, fraction * bar.getWidth(), bar.getHeight() / 2f);
    }

    static View item(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // Scrolling first gets a holder bound for the position. Without it,
        // findViewHolderForAdapterPosition can return null and the next line throws.
        recycler.scrollToPosition(position);
        TestSupport.idle(200);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a list item where the list catches taps itself. */
    static void tapItem(View list, int position) {
        View item = item(list, position);
        // The item's x and y are relative to the recycler, so the centre computed here is already
        // in the coordinates of the list that receives the touch.
        tap(list, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
    }

    void clickParent(int id) {
        ((View) v(id).getParent()).performClick();
        TestSupport.idle(1500);
    }

    Bitmap photo() {
        // Reads the bitmap the editor currently shows. The cast fails if the image view holds any
        // other kind of drawable.
        return ((BitmapDrawable) ((ImageView) v(R.id.originalImage)).getDrawable()).getBitmap();
    }

    AlertDialog dialog() {
        TestSupport.idle(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadShowsPhotoOnSquareCanvasOverItsBlurredCopy() {
        View canvas = v(R.id.mainLayoutRelative);
        assertTrue(canvas.getWidth() > 0);
        assertEquals(canvas.getWidth(), canvas.getHeight());
        // These two pixels sit inside the fitted photo on each side of its red/blue edge, as
        // traced in canvasPixel.
        assertTrue(near(canvasPixel(80, 120), Color.RED));
        assertTrue(near(canvasPixel(240, 120), Color.BLUE));
        // above the fitted photo the back image shows, blurred across the red/blue edge
        int back = canvasPixel(160, 10);
        assertTrue(Color.red(back) > 0x40 && Color.blue(back) > 0x40);
    }

    @Test
    public void aFileThatIsNoPictureClosesTheEditorWithAMessage() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.jpg");
        Files.write(notes.toPath(), "not a picture".getBytes());
        AppConstants.selectedImagePath = notes.getPath();
        Photo_Editor_Activity other = Robolectric.buildActivity(Photo_Editor_Activity.class, new Intent(TestSupport.app(), Photo_Editor_Activity.class)).setup().get();
        TestSupport.idle(1000);
        assertTrue(other.isFinishing());
        assertEquals("This image can't be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachRatioShapesTheCanvasAndHighlightsItsIcon() {
        tab(0);
        int[] icons = {R.id.Image_1_1, R.id.Image_4_5, R.id.Image_5_4, R.id.Image_3_4, R.id.Image_4_3, R.id.Image_9_16, R.id.Image_16_9};
        float[] ratios = {1f, 4 / 5f, 5 / 4f, 3 / 4f, 4 / 3f, 9 / 16f, 16 / 9f};
        int selected = ContextCompat.getColor(editor, AppConstants.selectedTint);
        int normal = ContextCompat.getColor(editor, AppConstants.normalTint);
        // The loop runs from 16:9 back to 1:1, so every ratio is clicked once and the canvas ends
        // square again. After each click, all seven icons are checked, so exactly one must carry
        // the selected tint.
        for (int i = 6; i >= 0; i--) {
            clickParent(icons[i]);
            View frame = v(R.id.framelayoutmain);
            // The 0.02 tolerance allows for the frame's sides being rounded to whole pixels.
            assertEquals(ratios[i], frame.getWidth() / (float) frame.getHeight(), 0.02f);
            for (int j = 0; j < 7; j++) {
                Bitmap icon = shot(v(icons[j]));
                assertEquals(i == j ? selected : normal, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            }
        }
    }

    @Test
    public void blurSwitchBlurBarColourAndGradientChangeTheBackImage() throws Exception {
        tab(1);
        clickParent(R.id.blurImageOnOff);
        assertEquals("Off", ((TextView) v(R.id.blurText)).getText().toString());
        // With blur off, the area above the photo is plain white.
        assertEquals(Color.WHITE, canvasPixel(160, 10));
        clickParent(R.id.blurImageOnOff);
        assertEquals("On", ((TextView) v(R.id.blurText)).getText().toString());
        // 15 px left of the edge: out of reach of the first blur, within reach of the widest
        assertTrue(Color.blue(canvasPixel(144, 10)) < 0x10);
        slide(R.id.blurSeekbar, 1);
        TestSupport.idle(1000);
        assertEquals("25", ((TextView) v(R.id.txtBlurPercentage)).getText().toString());
        assertTrue(Color.blue(canvasPixel(144, 10)) > 0x20);

        v(R.id.colorimage).performClick();
        tapItem(v(R.id.recyclerView_color), 0);
        // Swatch 0 is expected to paint the back in the colour with hue 0, saturation 0.25 and
        // value 1. Choosing a colour also turns the blur switch text back to Off, as checked
        // below.
        assertEquals(Color.HSVToColor(new float[]{0, 0.25f, 1}), canvasPixel(160, 10));
        // with a swatch chosen, every swatch shows its ring
        RecyclerView swatches = (RecyclerView) v(R.id.recyclerView_color);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            assertEquals(View.VISIBLE, swatches.getChildAt(i).findViewById(R.id.border).getVisibility());
        }
        assertEquals("Off", ((TextView) v(R.id.blurText)).getText().toString());

        v(R.id.gradientimage).performClick();
        TestSupport.idle(300);
        tapItem(v(R.id.recyclerView_gradient), 0);
        String name = ColorUtils.getAssetFileNames(editor, "gradient").get(0);
        Bitmap gradient = BitmapFactory.decodeStream(editor.getAssets().open("gradient/" + name));
        // Pixel (32,2) of the first gradient asset is compared with the back area above the photo,
        // so the check only holds while the gradient is drawn in the same orientation.
        assertTrue(near(gradient.getPixel(32, 2), canvasPixel(160, 10)));
    }

    @Test
    public void choosingAFilterChangesThePhoto() {
        tab(3);
        item(v(R.id.rvFilter), 7).performClick();
        TestSupport.idle(300);
        int pixel = canvasPixel(80, 120);
        // Filter 7 must turn the red pixel into one whose red and green channels lie within 8 of
        // each other, which pure red fails.
        assertFalse(near(pixel, Color.RED));
        assertEquals(Color.red(pixel), Color.green(pixel), 8);
    }

    @Test
    public void eachAdjustBarChangesThePhoto() {
        tab(2);
        int[] bars = {R.id.lightnessSeekbar, R.id.contrastSeekbar, R.id.warmthSeekbar, R.id.saturationSeekbar};
        // Each target is picked to move its bar away from where it starts. The before value is
        // read after the previous bar's change, so each bar is tested on top of the earlier edits.
        float[] to = {1, 0, 0.5f, 0};
        for (int i = 0; i < 4; i++) {
            int before = canvasPixel(80, 120);
            slide(bars[i], to[i]);
            assertNotEquals("bar " + i, before, canvasPixel(80, 120));
        }
    }

    @Test
    public void cropWithFixedRatioReplacesThePhotoAndBackKeepsIt() {
        tab(4);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(Image_Crop_Activity.class.getName(), intent.getComponent().getClassName());
        Image_Crop_Activity crop = Robolectric.buildActivity(Image_Crop_Activity.class, intent).setup().get();
        // Backing out of the crop screen returns its own result code, and the editor must keep the
        // 400 px photo.
        crop.onBackPressed();
        shadowOf(editor).receiveResult(intent, shadowOf(crop).getResultCode(), null);
        TestSupport.idle(300);
        assertEquals(400, photo().getWidth());
        tab(4);
        intent = shadowOf(editor).getNextStartedActivity();
        crop = Robolectric.buildActivity(Image_Crop_Activity.class, intent).setup().get();
        TestSupport.idle(300);
        // Crop shape 1 must be a square. Cropping the 400x300 photo to the largest square keeps
        // its full 300 px height, so the result is 300x300.
        item(crop.findViewById(R.id.recyclerView_crop), 1).findViewById(R.id.border).performClick();
        crop.findViewById(R.id.txtCrop).performClick();
        TestSupport.idle(300);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result carries null data, so the editor must take the cropped photo without anything
        // in the result intent.
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, null);
        TestSupport.idle(1500);
        assertEquals(300, photo().getWidth());
        assertEquals(300, photo().getHeight());
    }

    @Test
    public void rotateFlipAngleAndZoom() {
        tab(5);
        View photo = v(R.id.originalImage);
        clickParent(R.id.imagerotateleft);
        // Each rotate click moves the rotation by 10 degrees from its current value: one left
        // click gives -10, and two right clicks give +10.
        assertEquals(-10f, photo.getRotation(), 0);
        clickParent(R.id.imagerotateright);
        clickParent(R.id.imagerotateright);
        assertEquals(10f, photo.getRotation(), 0);
        slide(R.id.angleSeekbar, 0);
        // The left end of the bar is -180 degrees, and the label shows the same number.
        assertEquals(-180f, photo.getRotation(), 0);
        assertEquals("-180", ((TextView) v(R.id.angleTxtSeekbar)).getText().toString());
        // The bar is returned to its midpoint before the flips, so the pixel checks that follow
        // read the photo without the -180 rotation.
        slide(R.id.angleSeekbar, 0.5f);
        // flips show mirrored pixels: blue moves left, then green moves up
        clickParent(R.id.imageflipH);
        assertTrue(near(canvasPixel(80, 120), Color.BLUE));
        clickParent(R.id.imageflipV);
        // Canvas y=60 maps to photo row (60-40)/0.8=25. Flipped vertically, that becomes row 275,
        // which lies in the green band.
        assertTrue(near(canvasPixel(80, 60), Color.GREEN));
        clickParent(R.id.zoomRI);
        slide(R.id.zoomSeekbar, 1);
        // The full zoom bar scales the photo by 3, while its label reads 100.
        assertEquals(3f, photo.getScaleX(), 0);
        assertEquals("100", ((TextView) v(R.id.zoomTxtSeekbar)).getText().toString());
    }

    /** Types text into the open text style dialog, taps a colour swatch and OK. */
    void answerTextDialog(String text, int colorPosition) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edtStyleText)).setText(text);
        // The swatch is clicked on its colorLayout child, which is the view that takes clicks in
        // the colour list.
        item(dialog.findViewById(R.id.recyclerViewStyleColor), colorPosition).findViewById(R.id.colorLayout).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(300);
    }

    @Test
    public void bubbleTextIsAddedEditedAndClosed() {
        tab(6);
        View bubbles = v(R.id.bubble_sticker_view);
        item(v(R.id.recyclerView_bubbletext), 0).performClick();
        // Swatch 8 is expected to draw the bubble in TEAL, and swatch 14 (below) in ORANGE.
        answerTextDialog("Hi", 8);
        assertTrue(find(shot(bubbles), TEAL) != null);
        // The edit and close handles are found by their colour, and their centres are tapped. The
        // test fails with a null array if a handle is not drawn.
        float[] edit = find(shot(bubbles), 0xff1e88e5);
        tap(bubbles, edit[0], edit[1]);
        answerTextDialog("Yo", 14);
        assertNull(find(shot(bubbles), TEAL));
        assertTrue(find(shot(bubbles), ORANGE) != null);
        float[] close = find(shot(bubbles), 0xffe53935);
        tap(bubbles, close[0], close[1]);
        assertNull(find(shot(bubbles), ORANGE));
        // After closing, the bubble's other colour must also be gone, so the whole sticker was
        // removed and not just its text.
        assertNull(find(shot(bubbles), 0xfffff59d));
    }

    @Test
    public void stickerCategoriesAddStickersOrOfferTheDownload() throws Exception {
        // The sticker categories are listed only after their assets are copied, which the test
        // does itself here.
        ColorUtils.copyStickerAssets(editor); // the home screen's first launch
        tab(7);
        View strip = v(R.id.rvStickers);
        assertEquals(5, ((RecyclerView) strip).getAdapter().getItemCount());
        assertEquals("Emoji", ((TextView) item(strip, 0).findViewById(R.id.txtstickerName)).getText().toString());
        item(strip, 0).findViewById(R.id.sticker_img).performClick();
        TestSupport.idle(500);
        assertEquals(View.VISIBLE, v(R.id.stickerLayout).getVisibility());
        // The pixel at (60,60) of the first emoji asset serves as a fingerprint for finding that
        // sticker on the sticker layer.
        int emoji = BitmapFactory.decodeStream(editor.getAssets().open("stickers/emoji/emoji_1.png")).getPixel(60, 60);
        assertNull(find(shot(v(R.id.sticker_view)), emoji));
        ViewPager pager = (ViewPager) v(R.id.stickerPager);
        ((android.view.ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
        TestSupport.idle(300);
        assertTrue(find(shot(v(R.id.sticker_view)), emoji) != null);

        item(strip, 2).findViewById(R.id.sticker_img).performClick();
        TestSupport.idle(300);
        // Category 2 has no files yet, so the editor shows the download panel in place of the
        // sticker pages.
        assertEquals(View.VISIBLE, v(R.id.downloadLayout).getVisibility());
        assertEquals(View.GONE, v(R.id.stickerLayout).getVisibility());
        v(R.id.btnDownloadSticker).performClick();
        Intent download = shadowOf(editor).getNextStartedActivity();
        assertEquals(Sticker_Download_From_Server_Activity.class.getName(), download.getComponent().getClassName());
        assertEquals("animals", download.getStringExtra("stickerdirectoryname"));
        assertEquals(2, download.getIntExtra("stickerDirectoryposition", -1));
        // With no active network, the same button must show a toast and start nothing.
        shadowOf((ConnectivityManager) editor.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        v(R.id.btnDownloadSticker).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("Please check your internet connection !", ShadowToast.getTextOfLatestToast());
        // the download screen unzips the category where the editor looks, then returns OK
        File animals = new File(editor.getFilesDir(), "stickers/animals");
        animals.mkdirs();
        Files.copy(new File(ColorUtils.getStickerPaths("emoji", editor).get(0)).toPath(), new File(animals, "1.png").toPath());
        // The result is delivered against the earlier download intent, and the editor must then
        // find the new files and show the sticker pages.
        shadowOf(editor).receiveResult(download, Activity.RESULT_OK, null);
        TestSupport.idle(300);
        assertEquals(View.VISIBLE, v(R.id.stickerLayout).getVisibility());
    }

    @Test
    public void textStickerIsAddedThenRestyledByThePages() {
        // The opacity is a static field, so it outlives an activity. A previous test's opacity
        // slide would otherwise make this text faint from the start.
        TextEditFragment.opacity = 100; // as in a fresh app
        tab(8);
        View canvas = v(R.id.bubble_sticker_view);
        ((EditText) v(R.id.addTxtEditText)).setText("Hello");
        clickParent(R.id.icondone);
        float[] text = find(shot(canvas), Color.WHITE);
        assertTrue(text != null);
        assertEquals(View.VISIBLE, v(R.id.textlayoutforedit).getVisibility());
        // The handler is called with a null view, and then a tap on the text's centre must leave
        // the edit panel visible.
        editor.OpcityTextLayoutClose(null);
        tap(canvas, text[0], text[1]);
        assertEquals(View.VISIBLE, v(R.id.textlayoutforedit).getVisibility());

        item(v(R.id.recyclerViewTxtColor), 9).findViewById(R.id.colorLayout).performClick();
        Bitmap green = shot(canvas);
        // only the delete icon's cross stays white
        assertTrue(find(green, Color.WHITE)[2] < text[2] / 4);
        assertTrue(find(green, GREEN) != null);
        tapItem(v(R.id.recyclerViewFont), 0);
        Bitmap font = shot(canvas);
        // Each restyle only has to change the shot. The font, shadow and opacity changes are
        // checked by difference and not by exact pixels.
        assertFalse(font.sameAs(green));
        slide(R.id.txtshadowseekbar, 0.6f);
        Bitmap shadow = shot(canvas);
        assertFalse(shadow.sameAs(font));
        slide(R.id.textOpacitySeekbar, 0.3f);
        Bitmap faint = shot(canvas);
        // At 30 percent opacity, the green is blended too far to stay within near() of GREEN.
        assertNull(find(faint, GREEN));
        // a new text takes the chosen opacity
        tab(8);
        ((EditText) v(R.id.addTxtEditText)).setText("Hello");
        clickParent(R.id.icondone);
        Bitmap second = shot(canvas);
        assertFalse(second.sameAs(faint));
        // Comparing the white count with the first text shows that the new text is not drawn in
        // plain white.
        assertTrue(find(second, Color.WHITE)[2] < text[2] / 4);
    }

    @Test
    public void confirmingAnEmptyTextAddsNothing() {
        tab(8);
        Bitmap before = shot(v(R.id.sticker_view));
        clickParent(R.id.icondone);
        // Confirming an empty field must leave the sticker layer pixel for pixel unchanged.
        assertTrue(shot(v(R.id.sticker_view)).sameAs(before));
    }

    @Test
    public void saveWritesAJpegIntoTheAlbumAndOpensShareThenBackCloses() throws Exception {
        // a save that fails (a file stands where the album folder goes) leaves the work unsaved
        File album = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        // Creating a plain file at the album path means the album folder cannot be made there.
        album.createNewFile();
        v(R.id.btnSave).performClick();
        TestSupport.idle(1500);
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onBackPressed();
        // An unsaved photo makes back ask first instead of finishing, and the negative button
        // closes that dialog.
        assertFalse(editor.isFinishing());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        album.delete();
        v(R.id.btnSave).performClick();
        TestSupport.idle(1500);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Photo_Share_Activity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(AppConstants.imagePathKey));
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image is 1000 px wide, a scale of 3.125 from the 320 px canvas. Pixel
        // (250,400) maps to canvas (80,128), which is red, and (750,400) maps to (240,128), which
        // is blue.
        assertEquals(1000, image.getWidth());
        assertTrue(near(image.getPixel(250, 400), Color.RED));
        assertTrue(near(image.getPixel(750, 400), Color.BLUE));
        editor.onBackPressed();
        // After a successful save, back finishes at once without a dialog.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesTextFieldThenPanelThenAsksYesNoSave() {
        tab(8);
        editor.onBackPressed();
        // The first back only hides the text field, and the second only hides the tool panel. No
        // AlertDialog has appeared by then.
        assertEquals(View.GONE, v(R.id.statustextLayout).getVisibility());
        tab(0);
        editor.onBackPressed();
        assertEquals(View.GONE, v(R.id.topMenu).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        editor.onBackPressed();
        AlertDialog dialog = dialog();
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The negative button keeps the editor open and the positive one finishes it. The neutral
        // button is the Save choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        assertTrue(editor.isFinishing());
    }
}
