/*
 * Shows a GIF chosen through the "kosiGifWallpaperSettings" preferences as a live wallpaper, drawn
 * into the rectangle settings.bounds over a background colour. Loading a new image in
 * onSharedPreferenceChanged first collects its frames into the frames list. playAnimation then
 * draws frames.get(frameCounter), advances the shared counter and queues frameTask. frameTask
 * either calls playAnimation again or, while fading is active, runs one fade-out or fade-in step.
 * In preview mode the engine also sets up gesture and pinch detectors that drag and rescale the
 * picture; these pause the loop and resume it 100 ms after the last gesture event.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;

import app.wallpaper.gif.GifHelper;
import app.wallpaper.gif.WallpaperUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class KosiTVGifWallpaperService extends WallpaperService {
     /**
      * Frame position shared by every engine of this service; drawGif and each fade step advance
      * it, and playAnimation wraps it back to 0.
      */
     public int frameCounter =0;
     private void advanceFrame() {
         frameCounter++;
    }
    public ScaleGestureDetector scaleDetector;
     /**
      * Pinch zoom factor, kept between 0.1 and 5.0 by onScale.
      */
     public float scale =1.0f;
    @Override
    public Engine onCreateEngine() {
         return new KosiGifEngine();
     }
    public class KosiGifEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
         /**
          * frameIndex is the frame whose duration sets the next delay; delay is that duration
          * divided by settings.speed, used as milliseconds.
          */
         public int frameIndex,delay;
         public boolean touching,scaling;
        public final Handler handler = new Handler();
        public final Runnable frameTask;
         public boolean visible;
        /**
         * Bitmaps collected when an image is loaded; drawGif indexes this list by frameCounter.
         */
        public ArrayList<Bitmap> frames;
         /**
          * Paint alpha for the fade steps, which moves between 0 and 250 in steps of 5.
          */
         public int alpha;
        public boolean fadingIn = false, fadingOut = false;
        /**
         * The frame shown during a fade; the fade code recycles it when a fade phase ends.
         */
        public Bitmap currentBitmap = null;
        public Paint paint = new Paint();
        public GifDrawable gifDrawable = null;
         public GifHelper settings = new GifHelper();
        public SharedPreferences prefs;
         /**
          * fallbackBitmap is drawn when no gifDrawable is loaded, previousBitmap is the snapshot
          * dragged by onScroll, and scaleBitmap is the snapshot redrawn while pinching.
          */
         public Bitmap fallbackBitmap = null, previousBitmap = null,scaleBitmap=null;
        public GestureDetector gestureDetector;

        // Fades the last frame out and the next frame in when fading is active; otherwise draws the next frame.
        public class FrameTask implements Runnable {
             @Override
            public void run() {
                 // Fade-in: each step draws currentBitmap at the current alpha over a cleared
                 // background, then raises alpha by 5 and runs again in 10 ms, so going from 0 to
                 // 250 takes 50 steps, about half a second.
                 if (fadingIn) {
                     // While the engine is invisible nothing is drawn or reposted, but the flags
                     // stay set, so the fade carries on once onVisibilityChanged calls
                     // playAnimation again.
                     if (visible) {
                         SurfaceHolder surfaceHolder = getSurfaceHolder();
                         try {
                             Canvas c = surfaceHolder.lockCanvas();
                             if (c != null) {
                                 paint.setColor(settings.backgroundColor);
                                 paint.setAlpha(alpha);
                                 c.drawColor(settings.backgroundColor);
                                 c.drawBitmap(currentBitmap, null, settings.bounds, paint);
                             }
                             if (c != null)
                                 surfaceHolder.unlockCanvasAndPost(c);
                         } catch (Exception ex) {
                             ex.printStackTrace();
                         } catch (Throwable ex) {
                         }
                         handler.removeCallbacks(frameTask);
                         // The check comes before the increment, so the last faded draw is at
                         // alpha 250; the next run finds both flags false and returns to normal
                         // playback through playAnimation.
                         if (alpha >= 250) {
                             fadingIn = false;

                             currentBitmap.recycle();
                             currentBitmap = null;
                         }
                         alpha += 5;
                         advanceFrame();
                         handler.postDelayed(frameTask, 10);
                     }
                 }
                 else if (fadingOut) {

                     if (visible) {
                         SurfaceHolder surfaceHolder = getSurfaceHolder();
                         try {
                             Canvas c = surfaceHolder.lockCanvas();
                             if (c != null) {
                                 paint.setColor(settings.backgroundColor);
                                 paint.setAlpha(alpha);
                                 c.drawColor(settings.backgroundColor);
                                 c.drawBitmap(currentBitmap, null, settings.bounds, paint);
                             }
                             if (c != null)
                                 surfaceHolder.unlockCanvasAndPost(c);
                         } catch (Exception ex) {
                             ex.printStackTrace();
                         } catch (Throwable ex) {
                         }
                         handler.removeCallbacks(frameTask);
                         // At alpha 0 the faded-out frame is replaced by a fresh bitmap from
                         // gifDrawable.getCurrentFrame(), and the fade-in starts after a 500 ms pause.
                         if (alpha <= 0) {
                             fadingOut = false;
                             fadingIn = true;
                             alpha = 0;

                             currentBitmap.recycle();
                             currentBitmap = null;
                             currentBitmap = gifDrawable.getCurrentFrame();
                             handler.postDelayed(frameTask, 500);

                         } else {
                             // Fade steps also advance the shared frameCounter, so playback does
                             // not resume at the frame where the fade began.
                             advanceFrame();
                             alpha -= 5;
                             handler.postDelayed(frameTask, 10);
                         }
                     }}
                 else {
                     playAnimation();
                 }
             }
         }
        /**
         * Draws one frame and schedules the next run of frameTask. The counter wraps to 0 once it
         * reaches the frame count getNumberOfFrames(), and each wrap restarts gifDrawable and passes it the "speed"
         * float from the separate "prefs" store.
         */
        public void playAnimation() {
            if(!visible)
                return;
            SurfaceHolder surfaceHolder = getSurfaceHolder();
             // Taken before drawing so that the drawing time is subtracted from the next delay.
             long startTime=System.currentTimeMillis();
            try {
            Canvas c= surfaceHolder.lockCanvas();
            if (c != null) {
                c.drawColor(settings.backgroundColor);
                drawGif(c);
            }
            if (c != null) {
                surfaceHolder.unlockCanvasAndPost(c);
            }


            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable ex) {

            }

            if (gifDrawable != null && frameCounter >= gifDrawable.getNumberOfFrames())
                 frameCounter = 0;
             if (gifDrawable != null && frameCounter == 0) {
                gifDrawable.start();

                 gifDrawable.setSpeed(getApplicationContext().getSharedPreferences("prefs",MODE_PRIVATE).getFloat("speed",1));

             }
             handler.removeCallbacks(frameTask);

            // With no drawable, or with at most one frame, the picture is drawn once and no
            // further run is queued.
            if (!visible||gifDrawable == null||gifDrawable.getNumberOfFrames() <= 1)
                return;

            // When settings.fade is set and the last index, getNumberOfFrames() - 1, is reached, a fade-out starts at
            // alpha 250 from a fresh snapshot.
            if (settings.fade) {
                if(frameIndex == (gifDrawable.getNumberOfFrames() - 1)) {
                    fadingOut = true;
                    alpha = 250;
                    currentBitmap = gifDrawable.getCurrentFrame();
                }
            }
            // For example, a 100 ms frame with settings.speed of 2 gives a delay of 50; if drawing
            // took 30 ms the run is queued in 20 ms, and never sooner than 10 ms.
            delay=(int)(gifDrawable.getFrameDuration(frameIndex)/ settings.speed);
            // With 8 frames and frameCounter at 3, frameIndex becomes 4 here and 5 after the
            // second step below.
            this.frameIndex = (frameCounter + 1) % (gifDrawable.getNumberOfFrames());

            this.handler.postDelayed(this.frameTask,
                    Math.max( (int)( delay -( System.currentTimeMillis()-startTime) ),10));
             // A second delay and index are computed and a second run is queued; whichever run
             // fires first calls playAnimation, whose removeCallbacks drops the other run.
             delay=(int)(gifDrawable.getFrameDuration(frameIndex)/ settings.speed);
            this.frameIndex = (this.frameIndex + 1) % gifDrawable.getNumberOfFrames();

            this.handler.postDelayed(this.frameTask,
                    Math.max( (int)( delay -( System.currentTimeMillis()-startTime) ),10));


         }
        @Override
        public void onCreate(SurfaceHolder surface) {
            super.onCreate(surface);
             // Gestures are set up only for the preview, which also sets the static flag
             // WallpaperUtils.previewRunning that onTouchEvent and onDestroy check.
             if (isPreview()) {
                WallpaperUtils.previewRunning = true;
                gestureDetector = new GestureDetector(getBaseContext(), new GestureDetector.SimpleOnGestureListener() {
                     @Override
                     public boolean onDown(final MotionEvent event) {
                         // A press inside the picture's rectangle pauses the loop and keeps a
                         // snapshot to drag. The snapshot is currentBitmap during a fade,
                         // otherwise a fresh bitmap from gifDrawable.getCurrentFrame(), or fallbackBitmap when
                         // no GIF is loaded.
                         if (settings.bounds.contains((int) event.getX(), (int) event.getY())) {
                             touching = true;
                             handler.removeCallbacks(frameTask);
                             if (gifDrawable != null) {
                                 if (previousBitmap != null && previousBitmap != currentBitmap) {
                                     previousBitmap.recycle();
                                     previousBitmap = null;
                                 }
                                 previousBitmap = currentBitmap != null ? currentBitmap : gifDrawable.getCurrentFrame();
                             } else {
                                 if (fallbackBitmap == null)
                                     return false;
                                 previousBitmap = fallbackBitmap;
                             }
                         } else {
                             touching = false;
                         }
                         return false;

                     }

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                       return  super.onSingleTapUp(event);
                    }

                    @Override
                     public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
                         // Scroll distances are the previous position minus the current one, so
                         // they are negated to make the rectangle follow the finger.
                         if (touching)
                             settings.bounds.offset((int) -distanceX, (int) -distanceY);
                         if (previousBitmap != null) {
                             if (visible) {
                                 SurfaceHolder surfaceHolder = getSurfaceHolder();
                                 try {
                                     Canvas c = surfaceHolder.lockCanvas();
                                     if (c != null) {
                                         c.drawColor(settings.backgroundColor);
                                         c.drawBitmap(previousBitmap, null, settings.bounds, null);
                                     }
                                     if (c != null)
                                         surfaceHolder.unlockCanvasAndPost(c);
                                     // Each scroll event pushes the restart back, so playback
                                     // resumes 100 ms after the last drag movement.
                                     handler.removeCallbacks(frameTask);
                                     handler.postDelayed(frameTask, 100);
                                 } catch (Throwable ex) {

                                 }
                             }

                         }
                         return false;
                     }
                 });
                // Pinch scaling is also set up only for the preview.
                scaleDetector = new ScaleGestureDetector(getApplicationContext(), new PinchScaleListener());
            }
        }


        public KosiGifEngine() {

            // frameTask must be set before the call below, which removes and posts it; handler is
            // already set by its field initializer.
            this.frameTask = new KosiTVGifWallpaperService.KosiGifEngine.FrameTask();
            this.prefs = getApplicationContext().getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE);
            this.prefs.registerOnSharedPreferenceChangeListener(this);
            // Treating the image key as changed loads the stored image and starts the loop 100 ms
            // later.
            onSharedPreferenceChanged(this.prefs, "uriGif");
             this.touching = false;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Preview-only cleanup: settings.saveWallpaper is called, the static flag is cleared and the drag
            // snapshot is recycled.
            if (WallpaperUtils.previewRunning) {
                settings.saveWallpaper(getApplicationContext());
                WallpaperUtils.previewRunning = false;
                if (previousBitmap != null && !previousBitmap.isRecycled()) previousBitmap.recycle();
            }
            if (gifDrawable != null && (!(gifDrawable.isRecycled()))) gifDrawable.recycle();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            if (fallbackBitmap != null && !fallbackBitmap.isRecycled()) fallbackBitmap.recycle();
             handler.removeCallbacks(frameTask);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            // Every change, whatever its key, re-reads the settings, stops the loop, resets the
            // fade state and frame index, and restarts the loop 100 ms later; only "uriGif",
            // compared ignoring case, reloads the image.
            settings.load(getApplicationContext());

             handler.removeCallbacks(frameTask);
            frameIndex = 0;
            fadingIn = fadingOut = false;
            if(currentBitmap!=null)
                currentBitmap.recycle();
            currentBitmap = null;
             if (s != null) {
                if (s.compareToIgnoreCase("uriGif") == 0) {
                    final Uri currentImage = settings.uri;
                    final boolean localUri = settings.local;
                    if (fallbackBitmap != null && !fallbackBitmap.isRecycled()) {
                        fallbackBitmap.recycle();
                        fallbackBitmap = null;
                    }
                    if (gifDrawable != null) {
                        gifDrawable.recycle();
                        gifDrawable = null;
                    }
                    // The new image is loaded only when settings.uri is non-null and settings.isValidUri
                    // accepts it; otherwise gifDrawable and fallbackBitmap both stay null and only
                    // the background is drawn.
                    if (currentImage != null && settings.isValidUri(getApplicationContext(), currentImage)) {
                        GifImageView gifImageView=new GifImageView(getApplicationContext());
                        gifImageView.setImageURI(currentImage);
                        gifDrawable=(GifDrawable)gifImageView.getDrawable();
                        ArrayList<Bitmap> bitmapArrayList=new ArrayList<>();
                        // One bitmap is collected per frame, for indices 0 through getNumberOfFrames() - 1.
                        for(  int j=0;j<gifDrawable.getNumberOfFrames();j++){
                            bitmapArrayList.add(gifDrawable.seekToFrameAndGet(j));
                        }
                        frames=bitmapArrayList;

                    }

                }
            }
             handler.postDelayed(frameTask, 100);
        }
        @Override
        public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            super.onSurfaceChanged(holder, format, width, height);
            settings.init(getApplicationContext());
            // Keeps the rectangle on screen after a size change: with a width of 1080, a rectangle
            // at left 1200 that is 400 wide moves to left 680, and the top edge is handled the
            // same way.
            if (settings.bounds.left > width)
                settings.bounds.offsetTo(width - settings.bounds.width(), settings.bounds.top);
            if (settings.bounds.top > height)
                settings.bounds.offsetTo(settings.bounds.left, height - settings.bounds.height());
            playAnimation();
         }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            // With visible cleared, any step that still runs draws nothing and queues no further
            // run.
            visible = false;
             handler.removeCallbacks(frameTask);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Draws at once rather than waiting for a queued run, then schedules the next run.
                playAnimation();
            }
            else handler.removeCallbacks(frameTask);
         }
        /**
         * The image drawn comes from frames at frameCounter (past the last frame after a fade, it
         * counts on from the first), stretched into settings.bounds; the bitmap
         * taken from gifDrawable.getCurrentFrame() is only logged and then recycled. The counter advances by one
         * for each frame drawn.
         */
        public final void drawGif(final Canvas canvas) {
             if (gifDrawable != null) {
                 long startTime=System.currentTimeMillis();
                Bitmap bitmap =  gifDrawable.getCurrentFrame();
                 Log.e("kosi", "drawGif: bitmap"+bitmap );
                 Log.e("kosi", "drawGif: time"+ ( startTime - System.currentTimeMillis()) );
                canvas.drawBitmap(frames.get(frameCounter % frames.size()), null, settings.bounds, null);
                bitmap.recycle();
                 advanceFrame();
                 Log.e("cc", "drawGif: "+frameCounter );
             } else if (fallbackBitmap != null) {
                canvas.drawBitmap(fallbackBitmap, null, settings.bounds,null);
            }
        }
        /**
         * Handles pinch zoom in the preview: it pauses the loop, redraws a snapshot while scaling,
         * and resumes playback 100 ms after the last scale event.
         */
        public class PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling=true;
                handler.removeCallbacks(frameTask);
                // Replaces any earlier snapshot, recycling it first.
                if(gifDrawable !=null) {
                    if(scaleBitmap!=null){

                        scaleBitmap.recycle();
                        scaleBitmap=null;
                    }
                    scaleBitmap= gifDrawable.getCurrentFrame();
                }

                else if(fallbackBitmap!=null){
                    previousBitmap=fallbackBitmap;
                }
                return super.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Because onScale returns true, getScaleFactor is relative to the previous handled
                // event, so multiplying builds up the total zoom; for example, 4.0 times 1.5 gives
                // 6.0, which is clamped to 5.0.
                scale*=detector.getScaleFactor();

                scale =Math.max(0.1f, Math.min(scale, 5.0f));
                if (scaleBitmap!=null ) {
                    if(visible) {
                        SurfaceHolder surfaceHolder = getSurfaceHolder();
                        try {
                            Canvas c = surfaceHolder.lockCanvas();
                            if (c != null) {
                                c.drawColor(settings.backgroundColor);
                                              DisplayMetrics metrics = new DisplayMetrics();
                                ((WindowManager) outerService().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

                                Rect screenBounds = new Rect(0,0,metrics.widthPixels,metrics.heightPixels);
                                        Rect realBounds = new Rect( settings.bounds.left*(int)outerService().scale, settings.bounds.top*(int)outerService().scale,
                                                settings.bounds.right*(int)outerService().scale, settings.bounds.bottom*(int)outerService().scale);
                                        // Passes the snapshot, the current scale and the screen
                                        // size to settings.setupGif; the snapshot is then drawn into
                                        // settings.bounds.
                                        settings.setupGif(settings.getBounds(outerService().getApplicationContext(), new BitmapDrawable(outerService().getResources(),scaleBitmap)), outerService().scale, screenBounds.width(), screenBounds.height());

                                    c.drawBitmap(scaleBitmap, null, settings.bounds,null);
                                    }



                            if (c != null)
                                surfaceHolder.unlockCanvasAndPost(c);
                            handler.removeCallbacks(frameTask);
                            handler.postDelayed(frameTask, 100);
                        } catch (Throwable ex) {

                        }
                    }

                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaling=false;
                super.onScaleEnd(detector);
            }
        }






        @Override
        public void onTouchEvent(MotionEvent motionEvent) {
            // Touch is passed to the detectors only while the preview flag is set, and the
            // detectors exist only when onCreate ran in preview.
            if (WallpaperUtils.previewRunning) if (gestureDetector != null) gestureDetector.onTouchEvent(motionEvent);
            if (WallpaperUtils.previewRunning)
                if (scaleDetector != null)
                    scaleDetector.onTouchEvent(motionEvent);

        }
    }

    /**
     * Gives the inner listener access to the outer service's scale field and context.
     */
    final KosiTVGifWallpaperService outerService(){
        return KosiTVGifWallpaperService.this;
    }
}
