// Working replacement for the bubble sticker library (com.bubble.flying.sticker): the edit icon asks the listener to edit the selected sticker.
package com.bubble.flying.sticker;

import android.view.MotionEvent;

public class EditIconEvent implements BubbleIconEvent {

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.getCurrentSticker() != null && view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().onStickerEditRequested(view.getCurrentSticker());
        }
    }
}
