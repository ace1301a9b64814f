package app.sticker.core;

import android.view.MotionEvent;

import maa.rallador_vaporwave_wallpapers.Utils.sticker.StickerView;

/**
 * Scales the selected sticker around its centre as its icon is dragged away from or towards it.
 */
public class ZoomEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.onZoomFinished();
    }
}
