/*
 * Applies a loaded wallpaper list to a LiveWallpapersFragment: it hides the loading view, reveals
 * the background, and either creates the fragment's adapter or refills the existing one. Errors
 * open the fragment's retry sheet instead. A tap on an item starts LiveWallpapersView with that
 * item's url and name as extras.
 */
package app.rallador.fragments;

import android.content.Intent;
import android.view.View;

import app.callbacks.ResultListener;
import app.callbacks.WallpaperClickListener;

import app.rallador.adapters.LiveWallpaperAdapter;
import app.rallador.models.WallpaperItem;

import java.util.List;

import maa.rallador_vaporwave_wallpapers.Activities.LiveWallpapersView;

public class LiveWallpapersListener implements ResultListener {

  public final LiveWallpapersFragment fragment;

  public LiveWallpapersListener(LiveWallpapersFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onLoaded(List<WallpaperItem> list) {
    fragment.loadingView.setVisibility(View.GONE);
    fragment.backgroundImage.setVisibility(View.VISIBLE);
    if (fragment.adapter == null) {
      fragment.adapter = new LiveWallpaperAdapter(fragment.getContext(), list, new WallpaperClickListener() {
        @Override
        public void onWallpaperClick(View view, WallpaperItem wallpaperItem) {
          Intent i = new Intent(fragment.getContext(), LiveWallpapersView.class);
          i.putExtra("url", wallpaperItem.url);
          i.putExtra("name", wallpaperItem.name);
          fragment.startActivity(i);
        }
      });
      fragment.wallpaperScroller.setAdapter(fragment.adapter);
    } else {
      // Refilling in place keeps one adapter instance across retries; setAdapter runs again only
      // if the scroller holds another adapter, such as the placeholder.
      fragment.adapter.items.clear();
      fragment.adapter.items.addAll(list);
      fragment.adapter.notifyDataSetChanged();
      if (fragment.wallpaperScroller.getAdapter() != fragment.adapter) fragment.wallpaperScroller.setAdapter(fragment.adapter);
    }
  }

  @Override
  public void onError(Exception e) {
    LiveWallpapersFragment.showNoInternetDialogOf(fragment);
  }
}
