/*
 * Static bitmap helpers for the editors. blurBitmap scales the image, then runs boxBlur twice over
 * its pixel array: rows into a temporary array, then columns back. saveBitmap writes a JPEG into
 * the app-named album folder and has the media scanner index it. The other helpers return
 * transformed copies.
 */
package com.galvabex.collage.maker.photo.editor.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.galvabex.collage.maker.photo.editor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the editors: preparing, blurring, rotating and saving into the album.
 */
public class BitmapUtils {

    /**
     * A mutable ARGB_8888 copy of the loaded photo, which the editor blurs and filters.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Blurs on the CPU: the bitmap is scaled by scale, then box-blurred by radius pixels, first
     * along rows and then along columns. Radius 0 gives an unblurred copy.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        // Scale 0.25 turns 400 x 300 into 100 x 75; the floor of 1 keeps a tiny scale from giving
        // a zero size.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // Copied to a mutable ARGB_8888 bitmap so that setPixels below can write to it.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Rows: each of the h lines has w pixels one apart, lines start w apart, and the result
        // goes into temp.
        boxBlur(pixels, temp, w, h, radius, 1, w);
        // Columns: each of the w lines has h pixels w apart, lines start 1 apart, temp is read and
        // pixels is written back.
        boxBlur(temp, pixels, h, w, radius, w, 1);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * One pass of a box blur over lines of length len: step moves along a line, lineStep to the
     * next line. Each output pixel is the mean of the 2 * radius + 1 pixels around it, with the
     * edge pixels repeated past the ends.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // The clamped index repeats the first pixel for positions before the start of the
                // line.
                int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Integer mean of the window. For radius 1 on [10, 20, 30] the first sum is 10 +
                // 10 + 20 = 40, so out[0] = 13.
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window: the pixel entering on the right is added, with the last one
                // repeated past the end, and the pixel leaving is dropped. In the example the sums
                // go 40, 60, 70, giving 13, 20, 23.
                int add = in[base + Math.min(i + radius + 1, len - 1) * step];
                int drop = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG named name_<time>.jpg into the album folder (external storage,
     * folder named after app_name, the one My_Album_Activity lists) and returns its path.
     */
    public static String saveBitmap(Activity activity, Bitmap bitmap, String name) throws IOException {
        File albumDir = new File(Environment.getExternalStorageDirectory().getPath()
                + "/" + activity.getResources().getString(R.string.app_name));
        // If the folder cannot be made, opening the stream below throws IOException to the caller.
        albumDir.mkdirs();
        File file = new File(albumDir, name + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        // Lets the media store index the new file so that galleries list it.
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /**
     * Returns a copy turned 90 degrees clockwise.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // The filter flag smooths the result. Width and height swap, so 400 x 300 becomes 300 x
        // 400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
