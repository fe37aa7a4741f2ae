/*
 * Static helpers that the Robolectric job tests call from their setup and their bodies. They grant
 * storage, empty FileProvider's root cache, register the stub media store, start the stub server
 * and publish its address through a system property, and write two-colour JPEGs. They also advance
 * the main looper while giving background threads wall-clock time. assertColor compares colours
 * with a tolerance, because JPEG compression moves pixel values slightly away from the colours
 * that were drawn.
 */
package com.galvabex.collage.maker.photo.editor;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.media.MediaStoreProvider;
import stubs.server.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the storage permission a user grants, photos made on the fly, the
 * local server and media store of stubs/, and letting the main looper and background work run.
 */
public final class TestSupport {
    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private TestSupport() {
    }

    /**
     * Every helper that needs a context goes through this, so they all act on the one application
     * Robolectric made for the current test.
     */
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants both storage permissions on the shadowed application, so activities that check them
     * proceed without asking. Call it before building such an activity.
     */
    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * FileProvider keeps its roots in a static cache; external storage is a new folder in each
     * test, so the cache is emptied before a test shares files.
     */
    public static void resetFileProvider() throws ReflectiveOperationException {
        // The private static field is looked up by name. If it is absent, NoSuchFieldException, a
        // ReflectiveOperationException, reaches the caller's setUp.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Content-resolver calls on MediaStore's authority then reach MediaStoreProvider instead of no
     * provider at all.
     */
    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Starts the local server on a free port and points the app's "server.url" setting at it. */
    public static LocalServer startServer() throws IOException {
        // Port 0 asks for any free port. The URL is read back from the started server rather than
        // built from that 0.
        LocalServer server = LocalServer.start(0);
        // A system property is process-wide and stays set until it is cleared, so tests that
        // repoint it must restore or clear it themselves.
        System.setProperty("server.url", server.getUrl());
        return server;
    }

    /** A JPEG of w x h pixels: the left half in one colour, the right half in another. */
    public static File makePhoto(File dir, String name, int w, int h, int left, int right) throws IOException {
        // The result is ignored: an existing folder is fine, and a folder that can't be made shows
        // up as an IOException from FileOutputStream below.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // The right colour covers x from w/2 to w. For w = 200, columns 0 to 99 keep the left
        // colour and columns 100 to 199 get the right one.
        canvas.drawRect(w / 2f, 0, w, h, paint);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps each half close to its colour, but pixels near the seam blur.
            // Callers therefore sample away from the middle and compare with assertColor.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A photo in the device's DCIM folder, where the pickers look. */
    public static File makeCameraPhoto(String name) throws IOException {
        return makePhoto(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name, 200, 150, Color.RED, Color.BLUE);
    }

    /** Runs the main looper for about ms of its clock, giving background threads real time too. */
    public static void idle(long ms) {
        // The clock moves in 50 ms steps, so ms is rounded up to a multiple of 50: idle(300) runs
        // 6 steps, and idle(120) runs 3 steps, or 150 ms. Each step also sleeps 10 ms of real
        // time, so threads have a chance to post their results.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored. Later sleeps in the loop then throw at once, so
                // the rest of the steps advance the looper without real waiting.
                Thread.currentThread().interrupt();
            }
        }
        // Runs tasks posted during the last sleep that are already due, without moving the clock
        // further.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails unless the two colours are within 12 in each of red, green and blue. */
    public static void assertColor(int expected, int actual) {
        // Shifts 0, 8 and 16 pick out blue, green and red; alpha is never compared. For example,
        // expected 0xFFFF0000 against actual 0xFFF40A05 gives differences 11, 10 and 5, so it
        // passes, while any channel 12 apart fails.
        for (int s = 0; s < 24; s += 8) {
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
                    Math.abs((expected >> s & 0xff) - (actual >> s & 0xff)) < 12);
        }
    }
}
