/*
 * Tests LiveWallpapersView. A served GIF loads with the "BY" artist line, the "favLive" favourite
 * toggles, and set-as downloads with a progress label before opening Settings with the file path
 * in prefs. A second test covers a failed first load that retry recovers, and a download that
 * stops because its target folder cannot be made.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.rallador.models.WallpaperItem;
import app.sticker.PrefsListStore;
import maa.rallador_vaporwave_wallpapers.Services.Settings;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpapersViewTest {

    @Test
    public void playsTogglesFavouriteAndDownloadsWithProgressIntoTheSetup() throws Exception {
        byte[] gif = TestServer.gif(64, 64, 0xFF00FF, 0x00FFFF, 0xFFFF00);
        TestServer.serve("/live.gif", gif);
        Intent intent = new Intent().putExtra("url", "https://images.example/live.gif").putExtra("name", "Neon");
        LiveWallpapersView activity = Robolectric.buildActivity(LiveWallpapersView.class, intent).setup().get();
        TestServer.await(() -> activity.layout_buttons_top.getVisibility() == View.VISIBLE);
        // The name extra is shown after a "BY " prefix.
        assertEquals("BY Neon", activity.artist.getText().toString());

        activity.fav.performClick();
        PrefsListStore store = new PrefsListStore(activity);
        WallpaperItem saved = store.loadStickers("favLive", WallpaperItem.class).get(0);
        assertEquals("Neon", saved.name);
        activity.fav.performClick();
        assertTrue(store.loadStickers("favLive", WallpaperItem.class).isEmpty());

        activity.setas.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Once Settings has started, the progress label has reached 100% and has been hidden.
        assertEquals("100%", activity.progress.getText().toString());
        assertEquals(View.GONE, activity.progress.getVisibility());
        // The stored path parses as a URI whose path names a file holding exactly the served
        // bytes.
        Uri path = Uri.parse(activity.getSharedPreferences("prefs", 0).getString("path", ""));
        assertArrayEquals(gif, Files.readAllBytes(new File(path.getPath()).toPath()));
    }

    @Test
    public void aFailedThumbnailOffersTheRetryAndAFolderThatCannotBeMadeSavesNothing() throws Exception {
        // A null body fails the first load, which must show the retry button and hide the progress
        // bar.
        TestServer.serve("/later.gif", (byte[]) null);
        Intent intent = new Intent().putExtra("url", "https://images.example/later.gif").putExtra("name", "");
        LiveWallpapersView activity = Robolectric.buildActivity(LiveWallpapersView.class, intent).setup().get();
        TestServer.await(() -> activity.retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Serving a real GIF before pressing retry lets the second attempt load.
        TestServer.serve("/later.gif", TestServer.gif(8, 8, 0xFF00FF, 0x00FFFF));
        activity.retry.performClick();
        TestServer.await(() -> activity.layout_buttons_top.getVisibility() == View.VISIBLE);

        // A plain file at Android/data/<package> on external storage stops a folder being made
        // there, so set-as must end with the progress hidden and no activity started.
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName());
        data.getParentFile().mkdirs();
        data.createNewFile();
        activity.setas.performClick();
        TestServer.await(() -> activity.progress.getVisibility() == View.GONE);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
