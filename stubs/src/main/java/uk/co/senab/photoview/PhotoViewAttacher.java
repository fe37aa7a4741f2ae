// Working replacement for PhotoView's PhotoViewAttacher: pinch-zoom, pan and double-tap zoom of an ImageView through its image matrix.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Draws the ImageView's drawable fitted to the view (base matrix) times the user's zoom and pan
 * (supplementary matrix). The zoom stays between 1x and 3x and the image is kept over the view.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

    private static final float MIN_SCALE = 1f, MID_SCALE = 1.75f, MAX_SCALE = 3f;

    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    // the view and drawable sizes the base matrix was made for
    private int viewWidth, viewHeight, drawableWidth, drawableHeight;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnPreDrawListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // No onFling is handled here, so a pan stops when the finger lifts; the library keeps the
        // image scrolling after a fling.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            /** Steps the zoom 1x -> 1.75x -> 3x -> 1x around the tapped point. */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                zoomTo(scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Replaces the default double-tap zoom with the given listener. */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // A null listener removes double-tap handling entirely here, whereas the library puts its
        // default zoom-stepping listener back.
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // The parent is never allowed to intercept again during the gesture; the library by
            // default lets it back in once the image is panned to an edge, so an enclosing pager
            // can still swipe.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** Fits a new drawable, or the drawable into a resized view, and drops the old zoom. */
    @Override
    public boolean onPreDraw() {
        Drawable drawable = imageView.getDrawable();
        int vw = imageView.getWidth(), vh = imageView.getHeight();
        int dw = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int dh = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (vw != viewWidth || vh != viewHeight || dw != drawableWidth || dh != drawableHeight) {
            viewWidth = vw;
            viewHeight = vh;
            drawableWidth = dw;
            drawableHeight = dh;
            if (vw > 0 && vh > 0 && dw > 0 && dh > 0) {
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
                suppMatrix.reset();
                applyMatrix();
            }
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)) / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Keeps the image over the view (centred where it is smaller) and hands the matrix to the view. */
    private void applyMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        suppMatrix.postTranslate(offset(rect.left, rect.right, imageView.getWidth()),
                offset(rect.top, rect.bottom, imageView.getHeight()));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /** The shift that centres a span [start, end] shorter than size, or closes a gap at either end. */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
