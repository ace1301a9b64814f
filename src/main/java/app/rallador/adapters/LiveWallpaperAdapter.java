/*
 * Keeps all of RecentAdapter's binding and click handling and swaps only the row layout; names
 * appear only if item_live_wallpaper has a view with id name.
 */
package app.rallador.adapters;

import android.content.Context;

import java.util.List;

import app.callbacks.WallpaperClickListener;
import app.rallador.models.WallpaperItem;
import maa.rallador_vaporwave_wallpapers.R;

/**
 * Cards of live wallpapers with their names, for the horizontal scroller.
 */
public class LiveWallpaperAdapter extends RecentAdapter {

    public LiveWallpaperAdapter(Context context, List<WallpaperItem> items, WallpaperClickListener listener) {
        super(context, items, listener);
    }

    @Override
    public int rowLayout() {
        return R.layout.item_live_wallpaper;
    }
}
