/*
 * Checks the two GIF wallpaper engines. KosiTVGifWallpaperService's engine is tested by saving
 * GifHelper settings, then drawing frames onto a 100 by 100 bitmap and sampling pixels.
 * GIFWallpaperService is reached through the Settings screen's "set as" button. In that test the
 * GIF file and the speed must reach the engine, and the file is copied again once the chooser
 * returns. Both tests use SettingsTest's two-frame GIF, 40 by 60, red then blue.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.wallpaper.gif.GifHelper;
import app.wallpaper.gif.WallpaperUtils;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GifWallpaperEnginesTest {

    @Test
    public void kosiEngineDrawsTheFramesWhereTheSettingsSay() throws Exception {
        KosiTVGifWallpaperService service = Robolectric.buildService(KosiTVGifWallpaperService.class).create().get();
        GifHelper settings = new GifHelper();
        settings.uri = SettingsTest.writeGif();
        settings.backgroundColor = Color.GREEN;
        // A 40 by 60 rectangle, the GIF's own size. Pixel (30, 40) falls inside it; pixel (80, 80)
        // is outside and keeps the green background.
        settings.bounds.set(10, 10, 50, 70);
        settings.saveWallpaper(service);

        KosiTVGifWallpaperService.KosiGifEngine engine = (KosiTVGifWallpaperService.KosiGifEngine) service.onCreateEngine();
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(engine.settings.backgroundColor);
        // Each draw advances one frame: the first shows red, the second blue, and the service
        // counts two frames drawn.
        engine.drawGif(canvas);
        assertEquals(Color.RED, screen.getPixel(30, 40));
        assertEquals(Color.GREEN, screen.getPixel(80, 80));
        engine.drawGif(canvas);
        assertEquals(Color.BLUE, screen.getPixel(30, 40));
        assertEquals(2, service.frameCounter);

        // A fade out steps the shared counter on past the last frame; drawing goes on after it.
        engine.visible = true;
        engine.fadingOut = true;
        engine.alpha = 250;
        engine.currentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Five ticks of the frame task while fading from alpha 250, with a 1 by 1 bitmap as the
        // current frame.
        for (int i = 0; i < 5; i++) {
            engine.frameTask.run();
        }
        engine.fadingOut = false;
        engine.drawGif(canvas);
        // The pixel keeps the last frame's blue.
        assertEquals(Color.BLUE, screen.getPixel(30, 40));
        // Starting the animation again resets the counter to zero.
        engine.playAnimation();
        assertEquals(0, service.frameCounter);
    }

    @Test
    public void setAsHandsTheGifToTheGifEngineAndKeepsItOnceChosen() throws Exception {
        Settings activity = SettingsTest.open();
        // One step up from the default speed gives 1.5, which the engine must report below.
        activity.speedPlus.performClick();
        activity.findViewById(maa.rallador_vaporwave_wallpapers.R.id.setas).performClick();
        // The chooser is started asynchronously, so the test waits for it.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The request code must match, since the result is fed back with it below.
        assertEquals(553, chooser.requestCode);
        assertEquals(new ComponentName(activity, GIFWallpaperService.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        byte[] gif = Files.readAllBytes(Paths.get(activity.gifHelper.uri.getPath()));
        // The picked GIF is copied byte for byte to the engine's file before the chooser opens.
        assertArrayEquals(gif, Files.readAllBytes(WallpaperUtils.getGifFile(activity).toPath()));

        // Android's Movie decoder, which the engine plays the file with, does not run under
        // Robolectric; the engine is checked for the speed it is handed.
        GIFWallpaperService service = Robolectric.buildService(GIFWallpaperService.class).create().get();
        GIFWallpaperService.GifEngine engine = (GIFWallpaperService.GifEngine) service.onCreateEngine();
        assertEquals(1.5f, engine.speed, 0f);

        // Replays a successful result from the chooser; after it the GIF must also exist as
        // currentlivewall.gif.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(gif, Files.readAllBytes(new File(activity.getFilesDir(), "currentlivewall.gif").toPath()));
    }
}
