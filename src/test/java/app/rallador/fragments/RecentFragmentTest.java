/*
 * Tests RecentFragment and holds two helpers that the other fragment tests reuse: host adds a
 * fragment to a freshly set-up AppCompatActivity, and recreateView rebuilds a fragment's view in
 * place. The tests cover the list, a tap into Fullscreen, the FAB reload, offline handling and
 * malformed JSON.
 */
package app.rallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import maa.rallador_vaporwave_wallpapers.Activities.Fullscreen;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {
    /**
     * Holds three entries, and only the first image, a.jpg, is served by the test below.
     */
    static final String LIST = "{\"bgs\":[{\"img\":\"https://images.example/a.jpg\",\"name\":\"Alpha\"},"
            + "{\"img\":\"https://images.example/b.jpg\",\"name\":\"Beta\"},{\"img\":\"https://images.example/c.jpg\",\"name\":\"Gamma\"}]}";

    /**
     * Adds the fragment to android.R.id.content with commitNow, so the fragment's view exists by
     * the time the activity is returned and callers can await its fields at once.
     */
    public static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Destroys the fragment's view and makes a new one while the fragment itself stays. */
    public static void recreateView(Fragment fragment) {
        // Detach then attach, each committed synchronously, so the same fragment instance and its
        // fields, such as the adapter, stay while its view is created again.
        fragment.requireFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.requireFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    @Test
    public void showsTheListOpensTheTappedWallpaperAndShuffles() throws Exception {
        TestServer.serve("/recent.json", LIST);
        TestServer.serve("/a.jpg", TestServer.png(30, 40, 0xFF0000));
        RecentFragment fragment = new RecentFragment();
        AppCompatActivity activity = host(fragment);
        TestServer.await(() -> fragment.adapter != null && fragment.recyclerView.getChildCount() == 3);
        assertEquals(3, fragment.adapter.getItemCount());

        fragment.recyclerView.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Fullscreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://images.example/a.jpg", opened.getStringExtra("url"));
        assertEquals("Alpha", opened.getStringExtra("name"));

        // Records the request count so the FAB can be shown to cause exactly one more fetch of the
        // list.
        int before = TestServer.hits("/recent.json");
        fragment.mainFab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> TestServer.hits("/recent.json") == before + 1);
        // The reloaded adapter must again hold three items.
        TestServer.await(() -> fragment.adapter.items.size() == 3);

        recreateView(fragment);
        TestServer.await(() -> fragment.recyclerView.getChildCount() == 3);
    }

    @Test
    public void offlineOpensTheRetryDialog() {
        // Removing the active network info puts the app offline, so the dialog is checked
        // synchronously with no server response involved.
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        RecentFragment fragment = new RecentFragment();
        host(fragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The loading view must be hidden while the retry dialog shows.
        assertEquals(android.view.View.GONE, fragment.loadingView.getVisibility());
    }

    @Test
    public void malformedJsonOpensTheRetryDialog() throws Exception {
        // A body that is not JSON at all must also end in the retry dialog.
        TestServer.serve("/recent.json", "not json");
        RecentFragment fragment = new RecentFragment();
        host(fragment);
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
