/*
 * Opens the LiveWallpapersView activity for a tapped live wallpaper from the favorites list, with
 * its url and name in the extras "url" and "name". The FavLiveFragment passed in supplies the
 * context and starts the activity.
 */
package app.rallador.fragments;

import android.content.Intent;
import android.view.View;

import app.callbacks.WallpaperClickListener;
import app.rallador.models.WallpaperItem;

import maa.rallador_vaporwave_wallpapers.Activities.LiveWallpapersView;

public class LiveWallpaperClickHandler implements WallpaperClickListener {

    public final FavLiveFragment fragment;

    public LiveWallpaperClickHandler(FavLiveFragment favLiveFragment) {
        this.fragment = favLiveFragment;
    }

    @Override
    public void onWallpaperClick(View view, WallpaperItem wallpaper) {


        Intent intent = new Intent(this.fragment.getContext(), LiveWallpapersView.class);
        intent.putExtra("url", wallpaper.url);
        intent.putExtra("name", wallpaper.name);
        this.fragment.startActivity(intent);
    }
}
