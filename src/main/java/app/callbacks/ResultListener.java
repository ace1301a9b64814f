/*
 * Receives either the loaded list of WallpaperItem objects or the exception that stopped loading.
 */
package app.callbacks;

import java.util.List;

import app.rallador.models.WallpaperItem;

public interface ResultListener {
    public void onLoaded(List<WallpaperItem> wallpaperList);
    public void onError(Exception e);
}
