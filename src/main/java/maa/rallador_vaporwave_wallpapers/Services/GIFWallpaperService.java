/*
 * Plays an animated GIF as a live wallpaper: the file is decoded into an android.graphics.Movie
 * and redrawn on the wallpaper surface in a Handler loop. onVisibilityChanged starts the loop by
 * posting frameTask and stops it by removing frameTask, and drawFrame reposts it after every frame
 * while visible. The playback position is the uptime elapsed since the engine was built times a
 * speed read from the "PIXEL" preferences, so a speed change takes effect without resetting the
 * clock. A preference change re-reads the speed and decodes the Movie again; the listener
 * registered in the constructor is removed when the surface is destroyed.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.wallpaper.gif.WallpaperUtils;

 public class GIFWallpaperService extends WallpaperService {
    /**
     * Holds the engine from the latest onCreateEngine call; each call replaces it.
     */
    public GifEngine engine;
    @Override
    public  Engine onCreateEngine() {
          engine=new  GifEngine();
          return engine;
    }
    public class  GifEngine extends  Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
         public final Runnable frameTask = new Runnable() {
             @Override
             public void run() {
                 GifEngine.drawFrame(GifEngine.this);
             }

         };
         public float speed;
        public Movie movie;
        public Handler handler;
        /**
         * Base of the playback clock; it is set once and is not reset when the GIF or the speed
         * changes.
         */
        public long startTime;
        public boolean visible;

        public GifEngine() {
            super();
            SharedPreferences sharedPreferences=getSharedPreferences("PIXEL",Context.MODE_PRIVATE);
            speed=sharedPreferences.getFloat("GIF_SPEED",1.0f);
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            movie = Movie.decodeFile(WallpaperUtils.getGifFile(getApplicationContext()).getAbsolutePath());
            handler=new Handler();
            startTime=SystemClock.uptimeMillis();

        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key==null)
                return;
            // Only these two keys cause a reload, and the Movie is decoded again from the GIF file
            // even when only the speed changed.
            if(key.equals("GIF_ID")||key.equals("GIF_SPEED")){
                speed=sharedPreferences.getFloat("GIF_SPEED",1.0f);
                movie = Movie.decodeFile(WallpaperUtils.getGifFile(getApplicationContext()).getAbsolutePath());


            }

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            visible = false;
             handler.removeCallbacks(frameTask);
            // Looks up the store by the same name used in the constructor so that the registration
            // made there is undone.
            SharedPreferences sharedPreferences=getSharedPreferences("PIXEL",Context.MODE_PRIVATE);
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
                 this.visible=visible;
                 if(visible)
                     handler.post(frameTask);
                 else
                     handler.removeCallbacks(frameTask);

        }

        public static void drawFrame(GifEngine holder) {
             // A file that did not decode has nothing to draw, so no canvas is locked for it.
             if (holder.movie == null) {
                 return;
             }
             SurfaceHolder surfaceHolder=holder.getSurfaceHolder();
               try {
                   Canvas canvas = surfaceHolder.lockCanvas();
                   if (canvas != null) {
                       canvas.save();
                       // Stretches the movie on each axis independently, so a 540x960 movie on a
                       // 1080x1920 canvas gets a scale of 2.0 on both axes; the aspect ratio is
                       // not kept when the two ratios differ.
                       canvas.scale(((float) canvas.getWidth()) / holder.movie.width(), ((float) canvas.getHeight()) / holder.movie.height());
                       holder.movie.draw(canvas, 0, 0);
                       canvas.restore();
                       surfaceHolder.unlockCanvasAndPost(canvas);
                       // The position is elapsed uptime times speed, wrapped to the movie length:
                       // 2500 ms elapsed at speed 1.5 gives 3750, and with a 1000 ms duration the
                       // next frame shows 750.
                       holder.movie.setTime((int) ((SystemClock.uptimeMillis() - holder.startTime)*holder.speed % holder.movie.duration()));
                       // Clears any other pending run before the repost below.
                       holder.handler.removeCallbacks(holder.frameTask);
                   }
                   if (holder.visible) {
                       // Reposting after 1 ms redraws about as fast as the handler allows; a
                       // Throwable thrown above skips this repost, which stops the loop until
                       // visibility next becomes true.
                       holder.handler.postDelayed(holder.frameTask, 1);
                   }
               }catch (Throwable e){ }
        }
    }
}
