// Working replacement for the bubble sticker library (com.bubble.flying.sticker): what a sticker icon does when touched.
package com.bubble.flying.sticker;

import android.view.MotionEvent;

/** Gets the touch events that start on an icon of the selected sticker. */
public interface BubbleIconEvent {

    void onActionDown(StickerView view, MotionEvent event);

    void onActionMove(StickerView view, MotionEvent event);

    void onActionUp(StickerView view, MotionEvent event);
}
