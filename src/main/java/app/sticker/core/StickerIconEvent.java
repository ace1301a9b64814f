package app.sticker.core;

import android.view.MotionEvent;

import maa.rallador_vaporwave_wallpapers.Utils.sticker.StickerView;

/**
 * What a sticker's control icon does while it is pressed, dragged and released.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
