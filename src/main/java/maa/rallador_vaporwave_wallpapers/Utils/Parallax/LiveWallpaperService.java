package maa.rallador_vaporwave_wallpapers.Utils.Parallax;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Parallax live wallpaper: the image saved under "img_path" in the "pref_key" preferences, scaled
 * to the screen's height and panned sideways as the home screen pages scroll.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ParallaxEngine();
    }

    public class ParallaxEngine extends Engine {
        public Bitmap image;
        /** How far the pages have scrolled, 0 at the first page and 1 at the last. */
        public float xOffset = 0.5f;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            SharedPreferences prefs = getSharedPreferences("pref_key", MODE_PRIVATE);
            String path = prefs.getString("img_path", null);
            if (path != null) {
                image = BitmapFactory.decodeFile(path);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {
            this.xOffset = xOffset;
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        public void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                draw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /** Draws the image as tall as the canvas, its spare width shifted by the scroll offset. */
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            if (image == null) {
                return;
            }
            float scale = (float) canvas.getHeight() / image.getHeight();
            int width = Math.round(image.getWidth() * scale);
            int left = -Math.round(Math.max(0, width - canvas.getWidth()) * xOffset);
            canvas.drawBitmap(image, null, new Rect(left, 0, left + width, canvas.getHeight()), null);
        }
    }
}
