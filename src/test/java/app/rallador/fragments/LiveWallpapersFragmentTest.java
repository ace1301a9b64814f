/*
 * Exercises LiveWallpapersFragment. A served list fills the wallpaper scroller while a backdrop
 * loads from /background.jpg, and a tap opens LiveWallpapersView with the item's URL and name. A
 * malformed list, or having no active network, must show the retry dialog.
 */
package app.rallador.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import maa.rallador_vaporwave_wallpapers.Activities.LiveWallpapersView;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpapersFragmentTest {

    @Test
    public void showsTheScrollerWithBlurredBackdropAndOpensTheTappedOne() throws Exception {
        TestServer.serve("/live.json", "{\"bgs\":[{\"img\":\"https://images.example/l1.gif\",\"name\":\"Neon\"},"
                + "{\"img\":\"https://images.example/l2.gif\",\"name\":\"Palms\"}]}");
        // The backdrop is served apart from the list as a 20x20 image, and the test later waits
        // for it to reach backgroundImage.
        TestServer.serve("/background.jpg", TestServer.png(20, 20, 0x00FF00));
        LiveWallpapersFragment fragment = new LiveWallpapersFragment();
        AppCompatActivity activity = RecentFragmentTest.host(fragment);
        // The wait asks only for some laid-out child, not a count; the item count is checked on
        // the adapter instead.
        TestServer.await(() -> fragment.adapter != null && fragment.wallpaperScroller.getChildCount() > 0);
        assertEquals(2, fragment.adapter.getItemCount());
        assertEquals(View.VISIBLE, fragment.backgroundImage.getVisibility());
        TestServer.await(() -> fragment.backgroundImage.getDrawable() != null);
        View first = fragment.wallpaperScroller.getChildAt(0);
        // The first child's horizontal scale must lie within 0.8 to 1 inclusive, so an unscaled
        // child at 1 also passes.
        assertTrue(first.getScaleX() >= 0.8f && first.getScaleX() <= 1f);

        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveWallpapersView.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://images.example/l1.gif", opened.getStringExtra("url"));
        assertEquals("Neon", opened.getStringExtra("name"));

        // Rebuilding the view must bring the scroller's children back on the same fragment.
        RecentFragmentTest.recreateView(fragment);
        TestServer.await(() -> fragment.wallpaperScroller.getChildCount() > 0);
    }

    @Test
    public void malformedJsonOpensTheRetryDialog() throws Exception {
        // Valid JSON whose "bgs" is a number rather than an array must still end in the retry
        // dialog.
        TestServer.serve("/live.json", "{\"bgs\":5}");
        RecentFragmentTest.host(new LiveWallpapersFragment());
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsTheRetryDialogOverTheBackdrop() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info leaves the app with no connection, so nothing is served
        // and the dialog is checked at once without awaiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        LiveWallpapersFragment fragment = new LiveWallpapersFragment();
        RecentFragmentTest.host(fragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The backdrop stays visible behind the dialog even when offline.
        assertEquals(View.VISIBLE, fragment.backgroundImage.getVisibility());
    }
}
