// Working replacement for the bubble sticker library (com.bubble.flying.sticker): dragging the zoom icon scales and rotates the selected sticker.
package com.bubble.flying.sticker;

import android.view.MotionEvent;

public class ZoomIconEvent implements BubbleIconEvent {

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (view.getCurrentSticker() != null && view.getOnStickerOperationListener() != null) {
            view.getOnStickerOperationListener().onStickerZoomFinished(view.getCurrentSticker());
        }
    }
}
