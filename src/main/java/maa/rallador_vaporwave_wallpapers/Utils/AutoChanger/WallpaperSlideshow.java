/*
 * Each engine holds the bitmap of one file from the configured folder and steps through the folder
 * with a Handler loop. next() picks the following index, decodes and draws that file, then reposts
 * itself after interval() while the wallpaper is visible. Becoming visible runs a step at once.
 * Becoming hidden or losing the surface removes the queued step, so no timer runs while nothing is
 * shown. The folder is listed again on every step, so added or removed files take effect at the
 * next change.
 */
package maa.rallador_vaporwave_wallpapers.Utils.AutoChanger;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Arrays;

import maa.rallador_vaporwave_wallpapers.R;

/**
 * Live wallpaper that shows the saved wallpapers in turn, each for the interval chosen in the
 * auto changer's preferences ("preferences"), from the folder stored there.
 */
public class WallpaperSlideshow extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new SlideshowEngine();
    }

    public class SlideshowEngine extends Engine {
        public final Handler handler = new Handler();
        public final Runnable nextTask = this::next;
        /** Index of the wallpaper shown, in the folder's files sorted by name. */
        public int index = -1;
        public Bitmap current;
        public boolean visible;

        public File[] wallpapers() {
            SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
            String folder = prefs.getString(getString(R.string.preferences_folder_key),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/rallador_wallpapers").getPath());
            // Only plain files are kept. listFiles gives null when the folder is missing or
            // unreadable, and the empty array then makes next() skip drawing.
            File[] files = new File(folder).listFiles(File::isFile);
            if (files == null) {
                return new File[0];
            }
            Arrays.sort(files);
            return files;
        }

        /** Milliseconds each wallpaper stays, from the "interval" preference in seconds. */
        public long interval() {
            // The preference holds seconds as a string: "60" gives 60 × 1000 = 60000 ms.
            return Long.parseLong(getSharedPreferences("preferences", MODE_PRIVATE).getString("interval", "60")) * 1000;
        }

        /** Moves to the next wallpaper, draws it and schedules the one after. */
        public void next() {
            // Removing any queued step first leaves at most one pending, whether the handler or
            // onVisibilityChanged made this call.
            handler.removeCallbacks(nextTask);
            File[] files = wallpapers();
            if (files.length > 0) {
                // From -1 the first call shows file 0. With 3 files, index 2 wraps to (2 + 1) % 3
                // = 0, and the modulo keeps the index in range if files were removed.
                index = (index + 1) % files.length;
                if (current != null) {
                    // The old pixels are freed before the next decode. If decoding fails, current
                    // stays null and draw leaves the screen black.
                    current.recycle();
                }
                current = BitmapFactory.decodeFile(files[index].getAbsolutePath());
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    draw(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible) {
                handler.postDelayed(nextTask, interval());
            }
        }

        /** Draws the wallpaper shown, cropped to fill the canvas. */
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            if (current == null) {
                return;
            }
            // The larger ratio makes the picture cover the whole canvas: a 1000×1000 image on a
            // 1080×1920 canvas gives scale 1.92, a 1920×1920 rect at left -420 and top 0, so the
            // sides are cut off.
            float scale = Math.max((float) canvas.getWidth() / current.getWidth(), (float) canvas.getHeight() / current.getHeight());
            int width = Math.round(current.getWidth() * scale);
            int height = Math.round(current.getHeight() * scale);
            int left = (canvas.getWidth() - width) / 2;
            int top = (canvas.getHeight() - height) / 2;
            canvas.drawBitmap(current, null, new Rect(left, top, left + width, top + height), null);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                next();
            } else {
                handler.removeCallbacks(nextTask);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(nextTask);
        }
    }
}
