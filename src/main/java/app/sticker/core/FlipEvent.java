package app.sticker.core;

import android.view.MotionEvent;

import maa.rallador_vaporwave_wallpapers.Utils.sticker.StickerView;

/**
 * Mirrors the selected sticker left to right when its icon is released.
 */
public class FlipEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
