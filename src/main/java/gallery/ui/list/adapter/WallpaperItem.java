package gallery.ui.list.adapter;

import android.net.Uri;

/**
 * One wallpaper saved on this device, by its file uri.
 */
public class WallpaperItem {
    public Uri uri;
}
