/*
 * Runs GIFView through its whole flow on one served two-frame GIF. It waits for the GIF to load,
 * toggles the "favgif" favourite, saves to the test media store, and shares at the default SDK
 * level and at a forced 25. Last, it sets the GIF as a live wallpaper through Settings.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.rallador.models.Background;
import app.sticker.PrefsListStore;
import maa.rallador_vaporwave_wallpapers.TestMediaStore;
import maa.rallador_vaporwave_wallpapers.TestServer;
import maa.rallador_vaporwave_wallpapers.Services.Settings;

@RunWith(RobolectricTestRunner.class)
public class GIFViewTest {

    @Test
    public void playsTogglesFavouriteSavesSharesAndSetsAsLiveWallpaper() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        TestServer.clearFileProviderCache();
        byte[] gif = TestServer.gif(8, 8, 0xFF0000, 0x0000FF);
        TestServer.serve("/anim.gif", gif);
        Intent intent = new Intent().putExtra("url", "https://images.example/anim.gif").putExtra("name", "");
        GIFView activity = Robolectric.buildActivity(GIFView.class, intent).setup().get();
        TestServer.await(() -> activity.layout_buttons_top.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        activity.fav.performClick();
        PrefsListStore store = new PrefsListStore(activity);
        // Favourite GIFs are stored as Background entries under "favgif", and a second tap empties
        // that list again.
        assertEquals("https://images.example/anim.gif", store.loadBackgrounds("favgif", Background.class).get(0).url);
        activity.fav.performClick();
        assertTrue(store.loadBackgrounds("favgif", Background.class).isEmpty());

        activity.save.performClick();
        // The saved file must match the served bytes exactly, so the GIF is written without being
        // re-encoded.
        TestServer.await(() -> media.files.size() == 1 && media.files.get(0).length() == gif.length);
        assertArrayEquals(gif, Files.readAllBytes(media.files.get(0).toPath()));

        activity.share.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The inner share intent must be typed image/gif.
        assertEquals("image/gif", share.getType());
        assertEquals("content", FullscreenTest.sharedOn(25, activity, activity.share).getScheme());

        activity.setas.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String path = activity.getSharedPreferences("prefs", 0).getString("path", "");
        assertArrayEquals(gif, Files.readAllBytes(new File(path.substring("file://".length())).toPath()));
    }
}
