package com.galvabex.collage.maker.photo.editor.activity.gallery_photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.galvabex.collage.maker.photo.editor.MainActivity;
import com.galvabex.collage.maker.photo.editor.R;
import com.galvabex.collage.maker.photo.editor.scrollgalleryview.ScrollGalleryView;
import com.galvabex.collage.maker.photo.editor.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.galvabex.collage.maker.photo.editor.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Album (My_Album_Activity) and viewer (Full_Screen_Photo_Activity) jobs on photos made here. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        grantStorage();
        registerMediaStore();
        resetFileProvider();
        dir = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.app_name));
        makePhoto(dir, "Editor_1.jpg", 120, 90, Color.RED, Color.BLUE);
        makePhoto(dir, "Collage_2.jpg", 120, 90, Color.GREEN, Color.YELLOW);
        makePhoto(dir, "Editor_3.jpg", 120, 90, Color.CYAN, Color.MAGENTA);
    }

    /** The album as the home screen opens it; adShown is the flag it passes after its own ad. */
    private My_Album_Activity open(boolean adShown) {
        return open(new Intent(app(), My_Album_Activity.class).putExtra(AppConstants.EXTRA_AD_PENDING, adShown));
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(300);
        return activity;
    }

    private static My_Album_Activity open(Intent intent) {
        return build(My_Album_Activity.class, intent);
    }

    private static GridView grid(Activity album) {
        return album.findViewById(R.id.gvMyalbum);
    }

    private static List<String> shownNames(Activity album) {
        List<String> names = new ArrayList<>();
        GridView grid = grid(album);
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtimgname)).getText().toString());
        }
        return names;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(Activity album, int position) {
        GridView grid = grid(album);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The item's ⋮ opens its sheet; returns the sheet's row with this id. */
    private static View sheetRow(Activity album, int position, int row) {
        grid(album).getChildAt(position).findViewById(R.id.imgMore).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.findViewById(row);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    /** The stream a share intent (or the one a chooser wraps) sends. */
    private static Uri sharedStream(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static void assertSharesFile(Uri uri, String path) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.galvabex.collage.maker.photo.editor.provider", uri.getAuthority());
        assertTrue(uri + " for " + path, path.endsWith(uri.getLastPathSegment()));
    }

    /** The toolbar shows the screen's own title and no other. */
    private static void assertOneTitle(Activity screen, String title) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar1);
        assertEquals(title, ((TextView) toolbar.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue("toolbar also shows " + toolbar.getTitle(), TextUtils.isEmpty(toolbar.getTitle()));
    }

    /** The colour an item's picture shows a quarter of the way in, once Glide has loaded it. */
    private static int pictureColor(View item) {
        ImageView image = item.findViewById(R.id.imageView);
        for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
            idle(100);
        }
        assertTrue("picture has no height", image.getHeight() > 0);
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        return shot.getPixel(image.getWidth() / 4, image.getHeight() / 4);
    }

    @Test
    public void listsAlbumImagesByNameOrShowsEmptyView() {
        My_Album_Activity album = open(false);
        assertOneTitle(album, "Gallery");
        assertEquals(3, grid(album).getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("Editor_1.jpg", "Collage_2.jpg", "Editor_3.jpg")), new HashSet<>(shownNames(album)));
        Map<String, Integer> left = new HashMap<>();
        left.put("Editor_1.jpg", Color.RED);
        left.put("Collage_2.jpg", Color.GREEN);
        left.put("Editor_3.jpg", Color.CYAN);
        for (int i = 0; i < 3; i++) {
            assertColor(left.get(shownNames(album).get(i)), pictureColor(grid(album).getChildAt(i)));
        }
        assertEquals(View.GONE, album.findViewById(R.id.no_data).getVisibility());

        for (File file : dir.listFiles()) {
            file.delete();
        }
        assertEquals(View.VISIBLE, open(false).findViewById(R.id.no_data).getVisibility());
        dir.delete();
        assertEquals(View.VISIBLE, open(false).findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void tapOpensViewerAfterAdUnlessSkipped() {
        My_Album_Activity album = open(false);
        tap(album, 1);
        assertNull("the ad shows first", next(album));
        idle(1500);
        Intent viewer = next(album);
        assertEquals(Full_Screen_Photo_Activity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS).size());
        assertEquals(shownNames(album).get(1), new File(viewer.getStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS).get(1)).getName());
        assertEquals(1, My_Album_Activity.clickedPosition);

        My_Album_Activity skipped = open(true);
        tap(skipped, 2);
        assertEquals(Full_Screen_Photo_Activity.class.getName(), next(skipped).getComponent().getClassName());
    }

    @Test
    public void sheetShowsDetailsSharesAndDeletes() {
        My_Album_Activity album = open(true);
        String name = shownNames(album).get(0);
        File file = new File(dir, name);

        sheetRow(album, 0, R.id.llDialogDetails).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(name, text(details, R.id.txtTitle));
        assertEquals(AppConstants.formatSize(file.length()), text(details, R.id.txtSize));
        assertEquals(file.getAbsolutePath(), text(details, R.id.txtPath));

        sheetRow(album, 0, R.id.llDialogshare).performClick();
        assertSharesFile(sharedStream(next(album)), file.getPath());

        sheetRow(album, 0, R.id.llDialogdelete).performClick();
        confirm();
        assertFalse(file.exists());
        assertTrue(album.isFinishing());
        My_Album_Activity again = open(next(album));
        assertEquals(2, shownNames(again).size());
        assertFalse(shownNames(again).contains(name));
    }

    /** A long press starts selection with that image ticked; a tap ticks another. */
    private static List<String> select(Activity album, int first, int second) {
        View item = grid(album).getChildAt(first);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid(album).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        grid(album).dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        tap(album, second);
        idle(100);
        List<String> names = shownNames(album);
        assertEquals(View.VISIBLE, grid(album).getChildAt(first).findViewById(R.id.llSelected).getVisibility());
        return Arrays.asList(names.get(first), names.get(second));
    }

    private static void menu(Activity album, int id) {
        album.getWindow().getDecorView().findViewById(id).performClick();
        idle(500);
    }

    @Test
    public void selectionSharesAndDeletesTickedImages() {
        My_Album_Activity album = open(true);
        List<String> ticked = select(album, 0, 2);
        menu(album, R.id.menu_share);
        Intent share = next(album);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertSharesFile(uris.get(0), ticked.get(0));
        assertSharesFile(uris.get(1), ticked.get(1));

        ticked = select(album, 0, 2);
        menu(album, R.id.menu_delete);
        assertFalse(new File(dir, ticked.get(0)).exists());
        assertFalse(new File(dir, ticked.get(1)).exists());
        assertEquals(1, dir.listFiles().length);
        assertEquals(1, shownNames(open(next(album))).size());
    }

    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= pager.getWidth() * 0.08f;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    @Test
    public void viewerSwipesAndActsOnShownImage() throws Exception {
        My_Album_Activity album = open(true);
        tap(album, 0);
        Intent intent = next(album);
        List<String> paths = new ArrayList<>(intent.getStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS));
        Full_Screen_Photo_Activity viewer = build(Full_Screen_Photo_Activity.class, intent);
        assertOneTitle(viewer, "My Album");
        ScrollGalleryView gallery = viewer.findViewById(R.id.scroll_gallery_view);
        assertEquals(0, gallery.getCurrentItem());
        swipeLeft(((ViewGroup) gallery).getChildAt(0));
        assertEquals(1, gallery.getCurrentItem());

        viewer.findViewById(R.id.llDetails).performClick();
        assertEquals(paths.get(1), text(ShadowDialog.getLatestDialog(), R.id.txtPath));
        viewer.findViewById(R.id.llshare).performClick();
        assertSharesFile(sharedStream(next(viewer)), paths.get(1));

        viewer.findViewById(R.id.lldelt).performClick();
        confirm();
        assertFalse(new File(paths.get(1)).exists());
        assertTrue(viewer.isFinishing());
        Intent again = next(viewer);
        assertEquals(Arrays.asList(paths.get(0), paths.get(2)), again.getStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS));

        // the last photo deleted, the viewer comes back on the new last one
        makePhoto(dir, "Editor_4.jpg", 120, 90, Color.GRAY, Color.WHITE);
        My_Album_Activity album3 = open(true);
        tap(album3, 2);
        Full_Screen_Photo_Activity last = build(Full_Screen_Photo_Activity.class, next(album3));
        last.findViewById(R.id.lldelt).performClick();
        confirm();
        Full_Screen_Photo_Activity back = build(Full_Screen_Photo_Activity.class, next(last));
        assertEquals(1, ((ScrollGalleryView) back.findViewById(R.id.scroll_gallery_view)).getCurrentItem());

        Full_Screen_Photo_Activity empty = build(Full_Screen_Photo_Activity.class,
                new Intent(again).putStringArrayListExtra(AppConstants.EXTRA_IMAGE_PATHS, new ArrayList<String>()));
        assertTrue(empty.isFinishing());
        assertEquals(MainActivity.class.getName(), next(empty).getComponent().getClassName());
    }
}
