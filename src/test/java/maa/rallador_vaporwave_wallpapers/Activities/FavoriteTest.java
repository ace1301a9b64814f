/*
 * Tests the Favorite activity's three tabs, walls, GIFs and live wallpapers, each fed from a
 * PrefsListStore key: "fav", "favgif" and "favLive". Lists are saved before the activity starts,
 * and the helpers find the current tab fragment among the fragment manager's fragments and tap its
 * first row. The checks cover the empty text, newest-first order, the viewer each tab opens,
 * reloading on resume, rebuilding a tab's view, and keeping a single tab fragment through tab
 * switches and recreation.
 */
package maa.rallador_vaporwave_wallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.rallador.fragments.FavGifsFragment;
import app.rallador.fragments.FavLiveFragment;
import app.rallador.fragments.FavWallsFragment;
import app.rallador.models.Background;
import app.rallador.models.WallpaperItem;
import app.rallador.fragments.RecentFragmentTest;
import app.sticker.PrefsListStore;
import maa.rallador_vaporwave_wallpapers.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    static ArrayList<WallpaperItem> items(String... names) {
        ArrayList<WallpaperItem> list = new ArrayList<>();
        for (String name : names) {
            list.add(new WallpaperItem("https://images.example/" + name + ".jpg", name));
        }
        return list;
    }

    /** The tab fragment added last; Glide adds fragments of its own. */
    static Fragment shown(Favorite activity) {
        Fragment last = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matching on the package of the tab fragments skips Glide's own fragments, and the
            // last match in the manager's order is taken as the tab shown.
            if (fragment.getClass().getPackage().getName().equals("app.rallador.fragments")) {
                last = fragment;
            }
        }
        return last;
    }

    /**
     * Counts tab fragments by the same package rule, to show that switching tabs leaves only one.
     */
    static long tabs(Favorite activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getPackage().getName().equals("app.rallador.fragments")).count();
    }

    static Intent tapFirst(Favorite activity, RecyclerView list) throws Exception {
        // Waits until the list has laid out at least one child before clicking it.
        TestServer.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyListShowsItsEmptyText() {
        // With nothing saved under "fav", the walls tab shows its empty text and an empty adapter.
        Favorite activity = Robolectric.buildActivity(Favorite.class).setup().get();
        FavWallsFragment walls = (FavWallsFragment) shown(activity);
        assertEquals(View.VISIBLE, walls.loadingText.getVisibility());
        assertEquals(0, walls.adapter.getItemCount());
    }

    @Test
    public void tabsListNewestFirstOpenTheirViewerAndDropRemovedOnResume() throws Exception {
        PrefsListStore store = new PrefsListStore(RuntimeEnvironment.getApplication());
        store.saveStickers("fav", items("a", "b"));
        store.saveBackgrounds("favgif", new ArrayList<>(Arrays.asList(new Background("https://images.example/g1.gif", "g1"),
                new Background("https://images.example/g2.gif", "g2"))));
        store.saveStickers("favLive", items("l1", "l2", "l3"));
        ActivityController<Favorite> controller = Robolectric.buildActivity(Favorite.class).setup();
        Favorite activity = controller.get();

        FavWallsFragment walls = (FavWallsFragment) shown(activity);
        assertEquals(View.GONE, walls.loadingText.getVisibility());
        // Saved as a then b, the list starts with b, so it is ordered newest first.
        assertEquals("b", walls.adapter.items.get(0).name);
        Intent opened = tapFirst(activity, walls.recyclerView);
        assertEquals(Fullscreen.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://images.example/b.jpg", opened.getStringExtra("url"));
        assertEquals("b", opened.getStringExtra("name"));

        // Overwriting "fav" with "a" alone, then pausing and resuming, must shrink the walls
        // adapter to one item, so the tab reloads from the store on resume.
        store.saveStickers("fav", items("a"));
        controller.pause().resume();
        assertEquals(1, walls.adapter.getItemCount());

        activity.gifs.performClick();
        // Idling the main looper lets the tab switch's fragment transaction run before the new tab
        // is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FavGifsFragment gifs = (FavGifsFragment) shown(activity);
        opened = tapFirst(activity, gifs.recyclerView);
        assertEquals(GIFView.class.getName(), opened.getComponent().getClassName());
        // Of g1 and g2, g2 was saved last, so it comes first and opens GIFView.
        assertEquals("https://images.example/g2.gif", opened.getStringExtra("url"));
        assertEquals("g2", opened.getStringExtra("name"));

        activity.live.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FavLiveFragment live = (FavLiveFragment) shown(activity);
        assertEquals(3, live.adapter.getItemCount());
        opened = tapFirst(activity, live.recyclerView);
        assertEquals(LiveWallpapersView.class.getName(), opened.getComponent().getClassName());
        // l3, the last of the three saved, heads the live list.
        assertEquals("l3", opened.getStringExtra("name"));
    }

    @Test
    public void aTabShowsItsListAgainWhenItsViewIsMadeAnew() {
        PrefsListStore store = new PrefsListStore(RuntimeEnvironment.getApplication());
        store.saveStickers("fav", items("a", "b"));
        store.saveBackgrounds("favgif", new ArrayList<>(Arrays.asList(new Background("https://images.example/g1.gif", "g1"))));
        store.saveStickers("favLive", items("l1"));
        ActivityController<Favorite> controller = Robolectric.buildActivity(Favorite.class).setup();
        Favorite activity = controller.get();
        FavWallsFragment walls = (FavWallsFragment) shown(activity);
        RecentFragmentTest.recreateView(walls);
        // After its view is rebuilt, each tab's RecyclerView must hold the fragment's existing
        // adapter rather than a new one.
        assertEquals(walls.adapter, walls.recyclerView.getAdapter());

        activity.gifs.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FavGifsFragment gifs = (FavGifsFragment) shown(activity);
        RecentFragmentTest.recreateView(gifs);
        assertEquals(gifs.adapter, gifs.recyclerView.getAdapter());

        activity.live.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        FavLiveFragment live = (FavLiveFragment) shown(activity);
        RecentFragmentTest.recreateView(live);
        assertEquals(live.adapter, live.recyclerView.getAdapter());
        // After three tabs have been shown, one tab fragment remains, so each switch replaces the
        // previous tab.
        assertEquals(1, tabs(activity));

        // Recreating the activity keeps one tab fragment and shows the walls tab, even though the
        // live tab was shown before.
        controller.recreate();
        assertEquals(1, tabs(controller.get()));
        assertEquals(FavWallsFragment.class, shown(controller.get()).getClass());
    }
}
