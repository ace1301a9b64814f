/*
 * Glide request listener that settles the views in a LoadViews once a full bitmap load ends. Both
 * outcomes first unregister the url from ProgressAppGlideModule's dispatcher, so no further
 * progress is posted for it.
 */
package app.sticker.utils.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import maa.rallador_vaporwave_wallpapers.Utils.GlideUtils.ProgressAppGlideModule;

/**
 * Ends a full-image load: on success the image replaces the thumbnail and the buttons show; on
 * failure the retry button shows. Either way the url's progress listener is dropped.
 */
public class ImageLoadListener implements RequestListener<Bitmap> {
    public final LoadViews loadViews;
    public final String url;
    public final Context context;

    public ImageLoadListener(LoadViews loadViews, String url, Context context) {
        this.loadViews = loadViews;
        this.url = url;
        this.context = context;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        ProgressAppGlideModule.ProgressDispatcher.listeners.remove(url);
        loadViews.progressBar.setVisibility(View.GONE);
        loadViews.retry.setVisibility(View.VISIBLE);
        // Returning false lets Glide go on with its normal failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        ProgressAppGlideModule.ProgressDispatcher.listeners.remove(url);
        // Marks the load done before the views change, for code that checks whether the full image
        // is shown.
        loadViews.loaded = true;
        loadViews.progressBar.setVisibility(View.GONE);
        loadViews.retry.setVisibility(View.GONE);
        loadViews.topButtons.setVisibility(View.VISIBLE);
        loadViews.bottomButtons.setVisibility(View.VISIBLE);
        loadViews.thumbView.setVisibility(View.GONE);
        // Returning false leaves Glide to set the bitmap on the target itself; this listener only
        // adjusts the surrounding views.
        return false;
    }
}
