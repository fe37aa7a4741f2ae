// Working replacement for the bubble sticker library (com.bubble.flying.sticker): the view that shows, selects, drags, scales, rotates and removes stickers.
package com.bubble.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over its children. A tap on a sticker reports it clicked, a drag moves it;
 * the selected one shows a border and the icons at its corners. While locked it draws no border
 * or icons and takes no touches.
 */
public class StickerView extends FrameLayout {

    /** Told what the user does with the stickers. */
    public interface OnBubbleStickerListener {
        void onStickerAdded(BubbleSticker sticker);

        void onStickerEditRequested(BubbleSticker sticker);

        void onStickerDeleted(BubbleSticker sticker);

        void onStickerDragFinished(BubbleSticker sticker);

        void onStickerClicked(BubbleSticker sticker);

        void onStickerTouchedDown(BubbleSticker sticker);

        void onStickerZoomFinished(BubbleSticker sticker);

        void onStickerFlipped(BubbleSticker sticker);
    }

    private final List<BubbleSticker> stickers = new ArrayList<>();
    private final List<BubbleIconSticker> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private OnBubbleStickerListener listener;
    private boolean locked, constrained;
    private BubbleSticker current;
    private BubbleIconSticker currentIcon;
    // state at the last touch down: the point, the selected sticker's matrix and centre
    private final Matrix downMatrix = new Matrix();
    private float downX, downY, centerX, centerY;
    private boolean moved;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setIcons(List<BubbleIconSticker> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Keeps each sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnBubbleStickerListener listener) {
        this.listener = listener;
    }

    OnBubbleStickerListener getOnStickerOperationListener() {
        return listener;
    }

    BubbleSticker getCurrentSticker() {
        return current;
    }

    public void selectSticker(BubbleSticker sticker) {
        current = sticker;
        invalidate();
    }

    /**
     * Adds the sticker at half the view's size, placed by the BubbleSticker position bits (TOP puts it
     * a quarter down, BOTTOM three quarters, LEFT/RIGHT likewise across, else centred), and selects it.
     */
    public void addSticker(final BubbleSticker sticker, final int position) {
        if (getWidth() > 0 && getHeight() > 0) {
            placeSticker(sticker, position);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    placeSticker(sticker, position);
                }
            });
        }
    }

    private void placeSticker(BubbleSticker sticker, int position) {
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) * share(position, BubbleSticker.LEFT, BubbleSticker.RIGHT),
                (getHeight() - sticker.getHeight() * scale) * share(position, BubbleSticker.TOP, BubbleSticker.BOTTOM));
        stickers.add(sticker);
        current = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    private static float share(int position, int startBit, int endBit) {
        return (position & startBit) != 0 ? 0.25f : (position & endBit) != 0 ? 0.75f : 0.5f;
    }

    void removeCurrentSticker() {
        if (current == null) {
            return;
        }
        BubbleSticker removed = current;
        stickers.remove(removed);
        current = null;
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
    }

    /** Scales and rotates the selected sticker about its centre as the point moves from the touch down. */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (current == null) {
            return;
        }
        float scale = (float) (Math.hypot(event.getX() - centerX, event.getY() - centerY)
                / Math.hypot(downX - centerX, downY - centerY));
        float degrees = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX)
                - Math.atan2(downY - centerY, downX - centerX));
        Matrix matrix = current.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, centerX, centerY);
        matrix.postRotate(degrees, centerX, centerY);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (BubbleSticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null || locked) {
            return;
        }
        float[] c = current.getMappedCorners();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        for (BubbleIconSticker icon : icons) {
            icon.moveTo(current);
            icon.draw(canvas);
        }
    }

    /** Takes the touch from the children when it starts on an icon or a sticker. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !locked && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon == null) {
                    current = findSticker(x, y);
                    if (current == null) {
                        invalidate();
                        return false;
                    }
                    // the touched sticker comes to the front
                    stickers.remove(current);
                    stickers.add(current);
                    if (listener != null) {
                        listener.onStickerTouchedDown(current);
                    }
                }
                downMatrix.set(current.getMatrix());
                float[] center = current.getMappedCenter();
                centerX = center[0];
                centerY = center[1];
                if (currentIcon != null && currentIcon.getIconEvent() != null) {
                    currentIcon.getIconEvent().onActionDown(this, event);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionMove(this, event);
                    }
                } else if (current != null && moved) {
                    current.getMatrix().set(downMatrix);
                    current.getMatrix().postTranslate(x - downX, y - downY);
                    if (constrained) {
                        float[] c = current.getMappedCenter();
                        current.getMatrix().postTranslate(Math.max(0, Math.min(getWidth(), c[0])) - c[0],
                                Math.max(0, Math.min(getHeight(), c[1])) - c[1]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    if (currentIcon.getIconEvent() != null) {
                        currentIcon.getIconEvent().onActionUp(this, event);
                    }
                } else if (current != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(current);
                    } else {
                        listener.onStickerClicked(current);
                    }
                }
                currentIcon = null;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                currentIcon = null;
                return true;
        }
        return true;
    }

    /** The icon of the selected sticker under the point, if any. */
    private BubbleIconSticker findIcon(float x, float y) {
        if (current == null) {
            return null;
        }
        for (BubbleIconSticker icon : icons) {
            icon.moveTo(current);
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the point, if any. */
    private BubbleSticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
