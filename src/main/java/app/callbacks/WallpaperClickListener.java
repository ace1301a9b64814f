/*
 * Callback for a tap on a wallpaper item, receiving the tapped view and its WallpaperItem.
 */
package app.callbacks;

import android.view.View;

import app.rallador.models.WallpaperItem;

public interface WallpaperClickListener {
    void onWallpaperClick(View view, WallpaperItem wallpaper);
}
