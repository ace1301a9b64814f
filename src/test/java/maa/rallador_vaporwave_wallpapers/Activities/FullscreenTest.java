/*
 * Tests Fullscreen, the still-image viewer, against TestServer images and a TestMediaStore. It
 * covers loading and the favourite toggle, saving, sharing on two SDK levels, setting a normal or
 * parallax wallpaper, a full media store, and a missing companion image. GIFViewTest also calls
 * sharedOn to repeat a share with Build.VERSION.SDK_INT forced to another value.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.sticker.PrefsListStore;
import app.rallador.models.WallpaperItem;
import maa.rallador_vaporwave_wallpapers.TestMediaStore;
import maa.rallador_vaporwave_wallpapers.TestServer;
import maa.rallador_vaporwave_wallpapers.Utils.Parallax.LiveWallpaperService;

@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {
    static final String URL = "https://images.example/w.jpg";

    /**
     * Serves a 9x16 image at /wl.jpg beside the 90x160 image at /w.jpg and starts the activity
     * with that URL and the name "Sunset". It returns once the top buttons are visible, which
     * these tests take as the sign that loading has finished.
     */
    static Fullscreen open() throws Exception {
        TestServer.serve("/wl.jpg", TestServer.png(9, 16, 0x0000FF));
        TestServer.serve("/w.jpg", TestServer.png(90, 160, 0xFF00FF));
        Intent intent = new Intent().putExtra("url", URL).putExtra("name", "Sunset");
        Fullscreen activity = Robolectric.buildActivity(Fullscreen.class, intent).setup().get();
        TestServer.await(() -> activity.layout_buttons_top.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void loadsTheImageAndTogglesTheFavourite() throws Exception {
        Fullscreen activity = open();
        // After loading, the thumbnail view and the progress bar are both gone.
        assertEquals(View.GONE, activity.thumb.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("SOURCE : Sunset", activity.artist.getText().toString());

        // The first tap stores the item under "fav" with its URL and name, and a second tap
        // removes it, leaving the list empty.
        activity.fav.performClick();
        PrefsListStore store = new PrefsListStore(activity);
        WallpaperItem saved = store.loadStickers("fav", WallpaperItem.class).get(0);
        assertEquals(URL, saved.url);
        assertEquals("Sunset", saved.name);
        activity.fav.performClick();
        assertTrue(store.loadStickers("fav", WallpaperItem.class).isEmpty());
    }

    @Test
    public void savesSharesAndSetsAsWallpaperOrParallax() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        TestServer.clearFileProviderCache();
        Fullscreen activity = open();

        activity.save.performClick();
        TestServer.await(() -> media.files.size() == 1 && media.files.get(0).length() > 0);
        // Saves are named retro followed by digits with a .png extension, as in retro123.png.
        assertTrue(media.files.get(0).getName().matches("retro\\d+\\.png"));

        activity.share.performClick();
        // Sharing finishes asynchronously, so the test waits for a started activity; that activity
        // is a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Shares again with SDK_INT set to 25, and the stream must still be a content URI.
        assertEquals("content", sharedOn(25, activity, activity.share).getScheme());

        activity.setas.performClick();
        // Picking the normal option in the set-as dialog must close the dialog and start a chooser
        // around an ACTION_ATTACH_DATA intent typed image/png.
        Dialog choices = ShadowDialog.getLatestDialog();
        choices.findViewById(maa.rallador_vaporwave_wallpapers.R.id.normal).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(choices.isShowing());
        Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/png", attach.getType());

        activity.setas.performClick();
        // The parallax option starts the live-wallpaper picker aimed at LiveWallpaperService
        // instead. It records the saved image path under "img_path" in "pref_key", a file named
        // retroparallax followed by digits and .png.
        ShadowDialog.getLatestDialog().findViewById(maa.rallador_vaporwave_wallpapers.R.id.parallax).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(activity, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        String path = activity.getSharedPreferences("pref_key", 0).getString("img_path", null);
        assertTrue(path.matches(".*retroparallax\\d+\\.png"));
    }

    /** What a share button hands on while the device runs the given Android version. */
    public static Uri sharedOn(int sdk, Activity activity, View share) throws Exception {
        // SDK_INT is set by reflection for one click and put back to 35 in finally, so it is reset
        // even when the wait fails; the shared URI is read from the chooser's inner intent.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            share.performClick();
            TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return sent.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aFullMediaStoreStillSharesAndSetsNoParallax() throws Exception {
        // With the media store marked full, sharing still yields a content URI, but parallax shows
        // the could-not-be-saved toast and starts nothing.
        TestMediaStore.install().full = true;
        TestServer.clearFileProviderCache();
        Fullscreen activity = open();

        activity.share.performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        activity.setas.performClick();
        ShadowDialog.getLatestDialog().findViewById(maa.rallador_vaporwave_wallpapers.R.id.parallax).performClick();
        TestServer.await(() -> "Sorry, the wallpaper could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aMissingThumbnailStillLoadsTheFullImage() throws Exception {
        // Only /bare.png is served, with no companion image, and the viewer must still finish
        // loading and hide its progress bar.
        TestServer.serve("/bare.png", TestServer.png(90, 160, 0x00FF00));
        Intent intent = new Intent().putExtra("url", "https://images.example/bare.png").putExtra("name", "");
        Fullscreen activity = Robolectric.buildActivity(Fullscreen.class, intent).setup().get();
        TestServer.await(() -> activity.layout_buttons_top.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
