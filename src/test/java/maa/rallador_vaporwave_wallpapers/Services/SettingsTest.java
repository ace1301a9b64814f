/*
 * Checks the Settings screen for a picked GIF. writeGif and open are shared with
 * GifWallpaperEnginesTest. open stores the GIF's location in the "prefs" preferences before the
 * activity is set up. The tests cover the size, speed and rotation steps and their bounds. They
 * also cover colours chosen in the chroma dialog or from the palette suggestions, and the zoom
 * button, which saves GifHelper and launches the live wallpaper chooser.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.kunzisoft.androidclearchroma.ChromaDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.wallpaper.gif.GifHelper;
import maa.rallador_vaporwave_wallpapers.TestServer;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Writes a 40 by 60 two-frame GIF, red then blue, to picked.gif in the app's files folder,
     * replacing any earlier copy.
     */
    static Uri writeGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "picked.gif");
        Files.write(file.toPath(), TestServer.gif(40, 60, 0xFF0000, 0x0000FF));
        return Uri.fromFile(file);
    }

    static Settings open() throws Exception {
        Uri gif = writeGif();
        // commit writes synchronously, so the "path" entry is stored before the activity is set up
        // and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putString("path", gif.toString()).commit();
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void showsTheGifAndStepsSizeSpeedAndRotationWithinTheirTables() throws Exception {
        Settings activity = open();
        GifDrawable drawable = (GifDrawable) activity.gifView.getDrawable();
        // Both frames of the written GIF are decoded.
        assertEquals(2, drawable.getNumberOfFrames());

        // Four steps down stop at 0.25 and twelve up stop at 4, so extra clicks past either end
        // change nothing.
        for (int i = 0; i < 4; i++) activity.sizeMinus.performClick();
        assertEquals(0.25f, activity.gifHelper.scale, 0f);
        for (int i = 0; i < 12; i++) activity.sizePlus.performClick();
        assertEquals(4f, activity.gifHelper.scale, 0f);
        // The 40 pixel wide GIF at scale 4 gives a 160 pixel wide view.
        assertEquals(160, activity.gifView.getLayoutParams().width);

        for (int i = 0; i < 4; i++) activity.speedMinus.performClick();
        // The speed is saved to preferences as well as to gifHelper.
        assertEquals(0.25f, activity.getSharedPreferences("prefs", 0).getFloat("speed", 0), 0f);
        for (int i = 0; i < 12; i++) activity.speedPlus.performClick();
        assertEquals(4f, activity.gifHelper.speed, 0f);

        // Nine clicks end at 45 degrees. With 45 degree steps that is one full turn plus one step,
        // so the angle wraps round rather than growing.
        for (int i = 0; i < 9; i++) activity.rotateButton.performClick();
        assertEquals(45f, activity.gifView.getRotation(), 0f);
    }

    @Test
    public void pickedColourReachesThePreview() throws Exception {
        Settings activity = open();
        activity.colorPreview.performClick();
        // Lets the dialog fragment transaction run so the dialog can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChromaDialog chroma = (ChromaDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Channels 0, 1 and 2 at 10, 20 and 30 must give Color.rgb(10, 20, 30) once confirmed.
        chroma.channels[0].setProgress(10);
        chroma.channels[1].setProgress(20);
        chroma.channels[2].setProgress(30);
        ((AlertDialog) chroma.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.rgb(10, 20, 30), activity.gifHelper.backgroundColor);
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) activity.gifWrapper.getBackground()).getColor());

        // An unrelated activity result with an empty intent must leave the chosen colour alone.
        activity.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(Color.rgb(10, 20, 30), activity.gifHelper.backgroundColor);
    }

    @Test
    public void suggestedColoursFromThePaletteReachThePreview() throws Exception {
        Settings activity = open();
        // Robolectric's MediaStore.getBitmap yields a blank bitmap, so the palette is made here
        // from a bitmap of the GIF's first frame and handed to the screen's own listener.
        android.graphics.Bitmap frame = ((GifDrawable) activity.gifView.getDrawable()).seekToFrameAndGet(0);
        activity.new PaletteListener().onGenerated(androidx.palette.graphics.Palette.from(frame).generate());
        // The suggestion list fills asynchronously, so the test waits for its first row.
        TestServer.await(() -> activity.colorRecycler.getChildCount() > 0);
        int suggested = activity.suggestedColors.get(0);
        activity.colorRecycler.getChildAt(0).performClick();
        assertEquals(suggested, activity.gifHelper.backgroundColor);
        assertEquals(suggested, ((ColorDrawable) activity.colorPreview.getDrawable()).getColor());
    }

    @Test
    public void zoomItSavesTheSettingsAndAsksForTheChooser() throws Exception {
        Settings activity = open();
        // One step up from scale 1 gives 1.5.
        activity.sizePlus.performClick();
        activity.zoomButton.performClick();

        GifHelper saved = new GifHelper();
        saved.load(activity);
        assertEquals(activity.gifHelper.uri, saved.uri);
        assertEquals(1.5f, saved.scale, 0f);
        // The saved bounds are 60 wide, the 40 pixel GIF width times 1.5.
        assertEquals(60, saved.bounds.width());
        // No colour was picked, so the saved background is the default light blue.
        assertEquals(activity.getResources().getColor(maa.rallador_vaporwave_wallpapers.R.color.blue_light), saved.backgroundColor);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, KosiTVGifWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The screen closes itself after launching the chooser.
        assertTrue(activity.isFinishing());
    }
}
