// Working replacement for the bubble sticker library (com.bubble.flying.sticker): the close icon removes the selected sticker.
package com.bubble.flying.sticker;

import android.view.MotionEvent;

public class CloseIconEvent implements BubbleIconEvent {

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
