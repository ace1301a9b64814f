package app.sticker.core;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A control icon drawn at one corner of the selected sticker: 0 top left, 1 top right, 2 bottom
 * left, 3 bottom right.
 */
public class StickerIcon {
    public static final int RADIUS = 30;

    public final Drawable drawable;
    public final int gravity;
    public StickerIconEvent iconEvent;
    public float x;
    public float y;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void draw(Canvas canvas) {
        drawable.setBounds((int) x - RADIUS, (int) y - RADIUS, (int) x + RADIUS, (int) y + RADIUS);
        drawable.draw(canvas);
    }

    public boolean contains(float px, float py) {
        return Math.hypot(px - x, py - y) <= RADIUS;
    }
}
