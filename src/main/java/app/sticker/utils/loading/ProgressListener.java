package app.sticker.utils.loading;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the download progress of one image, in percent, on its progress bar.
 */
public class ProgressListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LoadViews loadViews;

    public ProgressListener(LoadViews loadViews) {
        this.loadViews = loadViews;
    }

    /** Called from the download thread; a negative total means the length is not known. */
    public void onProgress(long bytesRead, long total) {
        if (total <= 0 || loadViews.progressBar == null) {
            return;
        }
        int percent = (int) (bytesRead * 100 / total);
        mainHandler.post(() -> loadViews.progressBar.setProgress(percent));
    }
}
