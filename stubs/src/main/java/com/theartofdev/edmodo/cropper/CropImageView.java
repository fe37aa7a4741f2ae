// Working replacement for Android-Image-Cropper's CropImageView: a bitmap under a movable, resizable crop window that crops its pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop window over it. The window is kept in image
 * pixels: a drag inside it moves it, a drag near an edge or corner resizes it (keeping the aspect
 * ratio when that is fixed).
 */
public class CropImageView extends View {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** Told when an image loaded from a Uri is shown (or failed). */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** Receives the result of getCroppedImageAsync on the main thread. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The cropped bitmap, or the error that stopped the crop. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    // crop window in image pixels
    private final RectF crop = new RectF();
    // image pixels -> view, and back
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private boolean showCropOverlay = true;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape cropShape = CropShape.RECTANGLE;
    // only Uri loading reports to it; this view is given bitmaps
    private OnSetImageUriCompleteListener setImageUriListener;
    private OnCropImageCompleteListener cropListener;

    // the sides the finger drags; all four when it moves the window
    private boolean dragLeft, dragTop, dragRight, dragBottom, touching;
    private float lastX, lastY;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();
    private final float[] point = new float[2];

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateMatrix();
        resetCropWindow();
    }

    public void setFixedAspectRatio(boolean fixed) {
        if (fixedAspectRatio != fixed) {
            fixedAspectRatio = fixed;
            resetCropWindow();
        }
    }

    /** Fixes the window's ratio to x:y and starts it again at the largest such rectangle. */
    public void setAspectRatio(int x, int y) {
        // Nothing here checks x or y, so a zero y gives an infinite ratio; the library's crop
        // overlay throws IllegalArgumentException for a value of zero or less.
        aspectRatioX = x;
        aspectRatioY = y;
        fixedAspectRatio = true;
        resetCropWindow();
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * The listener is only stored and nothing here ever calls it, since this view loads no Uri;
     * the library calls it when setImageUriAsync finishes.
     */
    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** The pixels of the shown bitmap inside the crop window. */
    public Bitmap getCroppedImage() {
        // With no bitmap set this throws a NullPointerException, where the library's
        // getCroppedImage returns null.
        int left = Math.round(crop.left), top = Math.round(crop.top);
        int right = Math.min(Math.round(crop.right), bitmap.getWidth());
        int bottom = Math.min(Math.round(crop.bottom), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** Crops on the main looper and hands the result (or the error) to the crop listener. */
    public void getCroppedImageAsync() {
        // The crop itself runs on the main thread here, inside the posted runnable; the library
        // crops on a background task and only delivers the result on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CropResult result;
                try {
                    result = new CropResult(getCroppedImage(), null);
                } catch (Exception e) {
                    result = new CropResult(null, e);
                }
                if (cropListener != null) {
                    cropListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    /** Starts the window as the largest rectangle of the current ratio centred on the image. */
    private void resetCropWindow() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight(), cw = w, ch = h;
            if (fixedAspectRatio) {
                float ratio = aspectRatioX / (float) aspectRatioY;
                if (w / h > ratio) {
                    cw = h * ratio;
                } else {
                    ch = w / ratio;
                }
            }
            // The window starts flush with the image edges here, whereas the library by default
            // insets its first free-ratio window from the edges by a tenth of the image size.
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        }
        invalidate();
    }

    /** Fits the bitmap into the view, leaving room for the corner handles. */
    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float margin = 12 * density;
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(margin, margin, getWidth() - margin, getHeight() - margin), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!showCropOverlay) {
            return;
        }
        RectF window = new RectF();
        matrix.mapRect(window, crop);
        // dim everything outside the window
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            path.addOval(window, Path.Direction.CW);
        } else {
            path.addRect(window, Path.Direction.CW);
        }
        paint.setColor(0xAA000000);
        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(i % 2 == 0 ? window.left : window.right, i < 2 ? window.top : window.bottom, 5 * density, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, paint);
        } else {
            canvas.drawRect(window, paint);
        }
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            paint.setStrokeWidth(density);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !showCropOverlay) {
            return false;
        }
        point[0] = event.getX();
        point[1] = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!pickSides(point[0], point[1])) {
                    return false;
                }
                touching = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                inverse.mapPoints(point);
                lastX = point[0];
                lastY = point[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                inverse.mapPoints(point);
                float dx = point[0] - lastX, dy = point[1] - lastY;
                lastX = point[0];
                lastY = point[1];
                if (dragLeft && dragTop && dragRight && dragBottom) {
                    crop.offset(clamp(dx, -crop.left, bitmap.getWidth() - crop.right),
                            clamp(dy, -crop.top, bitmap.getHeight() - crop.bottom));
                } else {
                    resize(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
        }
        return true;
    }

    /** Picks the sides near the view point (x, y), or all four inside the window; false when none. */
    private boolean pickSides(float x, float y) {
        RectF window = new RectF();
        matrix.mapRect(window, crop);
        float r = 24 * density;
        boolean acrossX = y > window.top - r && y < window.bottom + r;
        boolean acrossY = x > window.left - r && x < window.right + r;
        dragLeft = acrossX && Math.abs(x - window.left) < r;
        dragRight = acrossX && !dragLeft && Math.abs(x - window.right) < r;
        dragTop = acrossY && Math.abs(y - window.top) < r;
        dragBottom = acrossY && !dragTop && Math.abs(y - window.bottom) < r;
        if (!dragLeft && !dragRight && !dragTop && !dragBottom && window.contains(x, y)) {
            dragLeft = dragTop = dragRight = dragBottom = true;
        }
        return dragLeft || dragTop || dragRight || dragBottom;
    }

    /** Moves the dragged sides by (dx, dy) image pixels, inside the image and not below a minimum size. */
    private void resize(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.min(Math.min(w, h), 40 * density / matrix.mapRadius(1));
        if (!fixedAspectRatio) {
            if (dragLeft) crop.left = clamp(crop.left + dx, 0, crop.right - min);
            if (dragRight) crop.right = clamp(crop.right + dx, crop.left + min, w);
            if (dragTop) crop.top = clamp(crop.top + dy, 0, crop.bottom - min);
            if (dragBottom) crop.bottom = clamp(crop.bottom + dy, crop.top + min, h);
            return;
        }
        // The dragged sides ask for a size; the other sides stay put, or, when a direction is not
        // dragged at all, the window grows both ways around its centre in that direction.
        float ratio = aspectRatioX / (float) aspectRatioY;
        boolean horizontal = dragLeft || dragRight, vertical = dragTop || dragBottom;
        float cx = crop.centerX(), cy = crop.centerY();
        float newW = crop.width() + (dragLeft ? -dx : dragRight ? dx : 0);
        float newH = crop.height() + (dragTop ? -dy : dragBottom ? dy : 0);
        if (!horizontal) {
            newW = newH * ratio;
        } else if (vertical) {
            newW = Math.max(newW, newH * ratio);
        }
        float roomW = dragLeft ? crop.right : dragRight ? w - crop.left : 2 * Math.min(cx, w - cx);
        float roomH = dragTop ? crop.bottom : dragBottom ? h - crop.top : 2 * Math.min(cy, h - cy);
        newW = Math.min(Math.max(newW, min), Math.min(roomW, roomH * ratio));
        newH = newW / ratio;
        float left = dragLeft ? crop.right - newW : dragRight ? crop.left : cx - newW / 2;
        float top = dragTop ? crop.bottom - newH : dragBottom ? crop.top : cy - newH / 2;
        crop.set(left, top, left + newW, top + newH);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
