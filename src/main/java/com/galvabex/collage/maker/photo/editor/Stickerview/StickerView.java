/*
 * Keeps an ordered list of stickers, where later ones are drawn on top, together with the selected
 * sticker and a small touch state machine. onInterceptTouchEvent claims a gesture only if it
 * starts on a sticker or on the delete icon. onTouchEvent saves the start point and matrix on
 * ACTION_DOWN and rebuilds the matrix from that copy on every move, so small errors never build
 * up. A second finger switches a drag to a zoom, which scales and turns the sticker about the
 * fingers' starting midpoint.
 */
package com.galvabex.collage.maker.photo.editor.Stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout that draws stickers over its children. A touch on a sticker selects it, a tap
 * reports it as clicked, a drag moves it, two fingers scale and rotate it, and the delete icon at
 * the selected sticker's first corner removes it. While locked it takes no touches and draws no
 * selection, so a capture of the view shows the stickers only.
 */
public class StickerView extends FrameLayout {
    /**
     * Set by the screens once a text sticker has been added or changed.
     */
    public static boolean textStickerEdited;

    /**
     * NONE ignores moves. DRAG translates by the finger's offset from downX/downY. ZOOM scales and
     * turns from two fingers. DELETE waits for the finger to lift over the icon.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;
    private static final int MODE_DELETE = 3;

    /**
     * Drawing order: index 0 is the bottom, and findSticker walks from the end so the topmost
     * sticker wins.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the selected sticker's matrix taken when a drag or zoom starts; every move restarts
     * from it.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * Radius of the drawn delete icon in pixels; the touch area around it is 1.5 times this.
     */
    private final float iconRadius;
    private final int touchSlop;

    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private int mode = MODE_NONE;
    /**
     * Becomes true once the finger passes touchSlop and stays true for the rest of the gesture.
     * This keeps the drag going when the finger comes back near its start, and stops the lift from
     * counting as a tap.
     */
    private boolean moved;
    /**
     * midX/midY, oldDistance and oldRotation are the two fingers' midpoint, spacing and angle at
     * the moment the second finger went down.
     */
    private float downX, downY, midX, midY, oldDistance, oldRotation;
    /**
     * The sticker from the last single tap, used to detect a double tap; it is cleared after a
     * double tap, so a third tap starts afresh.
     */
    private Sticker lastTapSticker;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp, for example 36 px at a density of 3.
        iconRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.GRAY);
        iconPaint.setStrokeWidth(2 * density);
    }

    /**
     * Adds the sticker at the centre of the view, shrunk to fit if it is larger, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // Before the first layout the view's size is 0, so the sticker keeps whatever matrix it
        // already has.
        if (getWidth() > 0 && getHeight() > 0) {
            // The scale is capped at 1, so small stickers keep their size. For example, a 2000 x
            // 1000 sticker in a 1000 x 1000 view gets min(1, 0.5, 1) = 0.5 and becomes 1000 x 500.
            float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(),
                    (float) getHeight() / sticker.getHeight()));
            sticker.getMatrix().setScale(scale, scale);
            // The translation uses the scaled size; in the example that gives (1000 - 1000) / 2 =
            // 0 and (1000 - 500) / 2 = 250.
            sticker.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                    (getHeight() - sticker.getHeight() * scale) / 2f);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void selectSticker(Sticker sticker) {
        currentSticker = sticker;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * When constrained, a moved, scaled or turned sticker is kept inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the stickers always lie over them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] p = currentSticker.getMappedPoints();
            for (int i = 0; i < 8; i += 2) {
                // The modulo closes the outline: i = 6 draws from (p[6], p[7]) back to (p[0],
                // p[1]).
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], borderPaint);
            }
            // Delete icon: a red disc with a white cross on the left-top corner.
            float d = iconRadius / 2;
            iconPaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], iconRadius, iconPaint);
            iconPaint.setColor(Color.WHITE);
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, iconPaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, iconPaint);
        }
    }

    /**
     * A touch that starts on a sticker or on the delete icon is this view's; any other goes to
     * the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is tested here; once this returns true, the rest of the gesture goes to
        // onTouchEvent, which works out whether the icon or a sticker was hit.
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (onDeleteIcon(event.getX(), event.getY()) || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every event to the children and the views below.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // The icon is tested before the sticker hit test, so a touch on it never selects a
                // sticker that lies under it.
                if (onDeleteIcon(downX, downY)) {
                    mode = MODE_DELETE;
                    return true;
                }
                // The selection changes on every down; a down on empty space clears it.
                currentSticker = findSticker(downX, downY);
                invalidate();
                if (currentSticker == null) {
                    // Nothing here: the touch goes on to the views below.
                    mode = MODE_NONE;
                    return false;
                }
                downMatrix.set(currentSticker.getMatrix());
                mode = MODE_DRAG;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a gesture that began on a sticker can zoom; a second finger during DELETE
                // or NONE is ignored.
                if (currentSticker != null && mode == MODE_DRAG) {
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    // Saved again because the drag may already have moved the sticker, so the zoom
                    // starts from where the sticker is now.
                    downMatrix.set(currentSticker.getMatrix());
                    mode = MODE_ZOOM;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Offsets are measured from the down point, not from the last move. For
                    // example, with touchSlop 24, a finger 10 px right and 20 px down (about 22.4
                    // px away) does not move the sticker yet.
                    if (moved || Math.hypot(dx, dy) > touchSlop) {
                        moved = true;
                        // Resetting to downMatrix before translating makes the result depend only
                        // on the total offset.
                        currentSticker.getMatrix().set(downMatrix);
                        currentSticker.getMatrix().postTranslate(dx, dy);
                        constrain(currentSticker);
                        invalidate();
                    }
                } else if (mode == MODE_ZOOM && event.getPointerCount() > 1) {
                    // The scale is the current spacing over the starting spacing; for example,
                    // fingers going from 200 px to 300 px apart give 1.5.
                    float scale = distance(event) / oldDistance;
                    Matrix matrix = currentSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    // The turn is the change in the fingers' angle, applied about the same fixed
                    // midpoint as the scale.
                    matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                    constrain(currentSticker);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the zoom. The remaining finger does not drag, because
                // the mode stays NONE until the next down.
                if (mode == MODE_ZOOM) {
                    mode = MODE_NONE;
                    if (listener != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The delete happens only if the finger lifts while still inside the icon's touch
                // area; sliding off the icon cancels it.
                if (mode == MODE_DELETE && onDeleteIcon(event.getX(), event.getY())) {
                    deleteCurrentSticker();
                } else if (mode == MODE_DRAG && moved) {
                    if (listener != null) {
                        listener.onStickerDragFinished(currentSticker);
                    }
                } else if (mode == MODE_DRAG) {
                    onTap(currentSticker, event.getEventTime());
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports nothing, and the sticker keeps whatever matrix it
                // had reached.
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    // A tap reports a click; a second tap on the same sticker within the double-tap time also
    // reports a double tap.
    private void onTap(Sticker sticker, long time) {
        // A double tap needs the same sticker object and no more than
        // ViewConfiguration.getDoubleTapTimeout() ms of event time between the two lifts.
        boolean doubleTap = sticker == lastTapSticker && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTapSticker = doubleTap ? null : sticker;
        lastTapTime = time;
        if (listener != null) {
            // A click is reported for both taps, so a double tap reports two clicks and then one
            // double tap.
            listener.onStickerClicked(sticker);
            if (doubleTap) {
                listener.onStickerDoubleTapped(sticker);
            }
        }
    }

    private void deleteCurrentSticker() {
        // Kept in a local so the listener still receives the removed sticker after currentSticker
        // is cleared.
        Sticker sticker = currentSticker;
        stickers.remove(sticker);
        currentSticker = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    private boolean onDeleteIcon(float x, float y) {
        if (currentSticker == null) {
            return false;
        }
        float[] p = currentSticker.getMappedPoints();
        // The touch area is a circle of 1.5 × iconRadius around the first mapped corner; for
        // example, 54 px for a 36 px radius. Because it follows the mapped corner, it moves when
        // the sticker turns.
        return Math.hypot(x - p[0], y - p[1]) <= iconRadius * 1.5f;
    }

    // The topmost sticker under the point, or null.
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    // Moves the sticker back inside the view; one larger than the view is centred on that axis.
    private void constrain(Sticker sticker) {
        if (!constrained) {
            return;
        }
        // Uses the axis-aligned bounds, so a turned sticker is kept inside the view by its outer
        // box.
        RectF b = sticker.getMappedBounds();
        sticker.getMatrix().postTranslate(shift(b.left, b.right, getWidth()), shift(b.top, b.bottom, getHeight()));
    }

    /**
     * Returns the offset that brings [start, end] inside [0, size]. For size 1000: start -20, end
     * 300 gives 20; start 900, end 1100 gives -100; a span of 1200 centred at 600 gives 500 - 600
     * = -100.
     */
    private static float shift(float start, float end, int size) {
        if (end - start > size) {
            return size / 2f - (start + end) / 2f;
        }
        return start < 0 ? -start : end > size ? size - end : 0;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        // Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0; only
        // differences between two such angles are used.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    /**
     * What the screens hear about their stickers.
     */
    public interface OnStickerOperationListener {
        /**
         * Called from addSticker after the sticker has been placed and selected.
         */
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        /**
         * Called when a drag that passed touchSlop ends.
         */
        void onStickerDragFinished(Sticker sticker);

        /**
         * Called when either of the two fingers lifts.
         */
        void onStickerZoomFinished(Sticker sticker);

        /**
         * A second tap on the same sticker within the double-tap time.
         */
        default void onStickerDoubleTapped(Sticker sticker) {
        }

        /**
         * No gesture of this view flips a sticker, so this is never reported.
         */
        default void onStickerFlipped(Sticker sticker) {
        }
    }
}
