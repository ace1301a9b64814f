package app.sticker.utils.loading;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The views a full-image load updates: the image, its progress bar, the button bars it reveals,
 * the thumbnail it replaces and the retry button it offers on failure.
 */
public class LoadViews {
    public final ImageView imageView;
    public final ProgressBar progressBar;
    public final View topButtons;
    public final View bottomButtons;
    public final ImageView thumbView;
    public final ImageView retry;
    /** Set once the full image is shown. */
    public boolean loaded;

    public LoadViews(ImageView imageView, ProgressBar progressBar, View topButtons, View bottomButtons,
                     ImageView thumbView, ImageView retry) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.topButtons = topButtons;
        this.bottomButtons = bottomButtons;
        this.thumbView = thumbView;
        this.retry = retry;
    }
}
