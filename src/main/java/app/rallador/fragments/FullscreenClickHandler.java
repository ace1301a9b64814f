/*
 * Opens the Fullscreen activity for a tapped favorite wallpaper, passing its url and name as the
 * extras "url" and "name". It starts the activity from the FavWallsFragment it was built with, so
 * that fragment supplies the context.
 */
package app.rallador.fragments;

import android.content.Intent;
import android.view.View;

import app.callbacks.WallpaperClickListener;
import app.rallador.models.WallpaperItem;

import maa.rallador_vaporwave_wallpapers.Activities.Fullscreen;

public class FullscreenClickHandler implements WallpaperClickListener {

    public final FavWallsFragment fragment;

    public FullscreenClickHandler(FavWallsFragment favWallsFragment) {
        this.fragment = favWallsFragment;
    }

    @Override
    public void onWallpaperClick(View view, WallpaperItem wallpaperItem) {

        Intent intent = new Intent(this.fragment.getContext(), Fullscreen.class);
        intent.putExtra("url", wallpaperItem.url);
        intent.putExtra("name", wallpaperItem.name);
        this.fragment.startActivity(intent);
    }
}
