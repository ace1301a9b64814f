package app.sticker.core;

import android.view.MotionEvent;

import maa.rallador_vaporwave_wallpapers.Utils.sticker.StickerView;

/**
 * What a sticker's control icon does while it is pressed, dragged and released; pressing and
 * dragging do nothing unless an event says otherwise.
 */
public interface StickerIconEvent {
    default void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
