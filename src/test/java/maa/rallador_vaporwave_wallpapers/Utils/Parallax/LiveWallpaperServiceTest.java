/*
 * Checks that the parallax engine loads the image whose path is stored under img_path in the
 * pref_key preferences, and that it pans this image with the horizontal scroll offset.
 */
package maa.rallador_vaporwave_wallpapers.Utils.Parallax;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    @Test
    public void drawsTheSavedImagePannedByTheScrollOffset() throws Exception {
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.RED);
        // The left half of the image is red and the right half blue, so the colour at the screen's
        // centre shows which end is in view.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                image.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(service.getFilesDir(), "parallax.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.getSharedPreferences("pref_key", 0).edit().putString("img_path", file.getAbsolutePath()).commit();

        LiveWallpaperService.ParallaxEngine engine = (LiveWallpaperService.ParallaxEngine) service.onCreateEngine();
        // onCreate is called by hand because building the service does not start an engine.
        engine.onCreate(engine.getSurfaceHolder());
        Bitmap screen = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // An xOffset step of 0.5 means three pages. Offset 0 must show the red left side at the
        // centre pixel, and offset 1 the blue right side.
        engine.onOffsetsChanged(0f, 0f, 0.5f, 0f, 0, 0);
        engine.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(50, 100));
        engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, 0, 0);
        engine.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(50, 100));
    }
}
