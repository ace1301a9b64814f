/*
 * Robolectric tests of the auto-changer. saveWallpapers writes solid-colour PNGs into a
 * rallador_wallpapers folder under the public Pictures directory. Each test then builds the
 * WallpaperAutoChanger activity, its SettingsActivity or the WallpaperSlideshow service to read
 * that folder. Images are saved before open() is called, because the tests expect the screen to
 * show the images that exist at build time.
 */
package maa.rallador_vaporwave_wallpapers.Utils.AutoChanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import maa.rallador_vaporwave_wallpapers.R;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAutoChangerTest {

    /**
     * Writes one 20×30 PNG per colour, named by its position in the arguments: saveWallpapers(RED,
     * GREEN) gives a red retro0.png and a green retro1.png. mkdirs creates the folder on the first
     * call.
     */
    static void saveWallpapers(int... colors) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/rallador_wallpapers");
        folder.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // The try block closes each stream before the activity or service reads the file, so
            // every PNG is complete when it is read.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "retro" + i + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    static WallpaperAutoChanger open() {
        // setup() takes the activity through creation to a resumed, visible state, so its views
        // and adapter are ready to inspect.
        return Robolectric.buildActivity(WallpaperAutoChanger.class).setup().get();
    }

    @Test
    public void fewerThanTwoWallpapersAskForMore() throws Exception {
        WallpaperAutoChanger none = open();
        assertEquals("You need to download more\nthan 1 wallpaper", none.stateText.getText().toString());
        assertEquals(View.GONE, none.setWallpaperButton.getVisibility());
        // A single saved image still counts as too few, so the message stays visible and the grid
        // stays hidden.
        saveWallpapers(Color.RED);
        WallpaperAutoChanger one = open();
        assertEquals(View.VISIBLE, one.stateText.getVisibility());
        assertEquals(View.GONE, one.recyclerView.getVisibility());
    }

    @Test
    public void showsTheGridSetsTheSlideshowAndOpensItsPreferences() throws Exception {
        saveWallpapers(Color.RED, Color.GREEN, Color.BLUE);
        WallpaperAutoChanger activity = open();
        assertEquals(View.GONE, activity.stateText.getVisibility());
        assertEquals(3, activity.adapter.getItemCount());

        activity.setWallpaperButton.performClick();
        // Robolectric records started intents instead of launching them. The set button's intent
        // must carry request code 553 and name WallpaperSlideshow as the live wallpaper component.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(553, chooser.requestCode);
        assertEquals(new ComponentName(activity, WallpaperSlideshow.class),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        activity.configureButton.performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The started SettingsActivity is never launched, so it is built here directly. After
        // setup, its "preferences" file must hold the full folder path under the folder key.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.findPreference("interval"));
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/rallador_wallpapers",
                settings.getSharedPreferences("preferences", 0).getString(settings.getString(R.string.preferences_folder_key), null));
    }

    @Test
    public void slideshowDrawsOneSavedWallpaperAndThenTheNext() throws Exception {
        saveWallpapers(Color.RED, Color.GREEN);
        WallpaperSlideshow service = Robolectric.buildService(WallpaperSlideshow.class).create().get();
        WallpaperSlideshow.SlideshowEngine engine = (WallpaperSlideshow.SlideshowEngine) service.onCreateEngine();
        Bitmap screen = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        // Each next() moves to the following saved image, and draw then paints it. The centre
        // pixel is red for retro0 and green for retro1. With two images, a third call wraps index
        // back to 0.
        engine.next();
        engine.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(20, 40));
        engine.next();
        engine.draw(new Canvas(screen));
        assertEquals(Color.GREEN, screen.getPixel(20, 40));
        engine.next();
        assertEquals(0, engine.index);
    }
}
