/*
 * Drives GifsFragment inside a bare AppCompatActivity against TestServer responses. It checks that
 * a served two-item list fills the RecyclerView, that a tap opens GIFView, that the FAB fetches
 * the list again, and that a failed request leaves a retry dialog showing.
 */
package app.rallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import maa.rallador_vaporwave_wallpapers.Activities.GIFView;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class GifsFragmentTest {

    @Test
    public void showsTheGifsOpensTheTappedOneAndShuffles() throws Exception {
        TestServer.serve("/gifs.json", "{\"bgs\":[{\"img\":\"https://images.example/one.gif\",\"name\":\"One\"},"
                + "{\"img\":\"https://images.example/two.gif\",\"name\":\"Two\"}]}");
        GifsFragment fragment = new GifsFragment();
        AppCompatActivity activity = RecentFragmentTest.host(fragment);
        // Both conditions are awaited because the list arrives asynchronously, and the adapter
        // exists before the RecyclerView has laid out its two children.
        TestServer.await(() -> fragment.adapter != null && fragment.recyclerView.getChildCount() == 2);

        fragment.recyclerView.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GIFView.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://images.example/two.gif", opened.getStringExtra("url"));
        // The GIF viewer is expected to receive an empty name extra, not the item's "Two".
        assertEquals("", opened.getStringExtra("name"));

        // Counting hits before the FAB click lets the wait below require exactly one more request
        // for the list.
        int before = TestServer.hits("/gifs.json");
        fragment.mainFab.performClick();
        // Advancing the main looper clock two seconds lets delayed work posted by the click run
        // before the wait on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.await(() -> TestServer.hits("/gifs.json") == before + 1);

        RecentFragmentTest.recreateView(fragment);
        TestServer.await(() -> fragment.recyclerView.getChildCount() == 2);
    }

    @Test
    public void failedRequestOpensTheRetryDialog() throws Exception {
        // A null body makes the served request fail.
        TestServer.serve("/gifs.json", (byte[]) null);
        RecentFragmentTest.host(new GifsFragment());
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
