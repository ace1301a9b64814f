package app.sticker.core;

import android.view.MotionEvent;

import maa.rallador_vaporwave_wallpapers.Utils.sticker.StickerView;

/**
 * Removes the selected sticker when its icon is released.
 */
public class DeleteEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
