/*
 * Drives the main screen: its start state, each drawer item, the GIF picker and the delayed rate
 * prompt. Before each test every MediaPlayer source reports a 500 ms duration, and binding
 * RadioService reaches a real instance that the After method releases through StreamServer.
 * describe renders the title, the fragment in the frame and the drawer titles as text. select
 * passes a drawer item straight to onNavigationItemSelected and idles the main looper.
 */
package maa.rallador_vaporwave_wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.content.ComponentName;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.rallador.fragments.GifsFragment;
import app.rallador.fragments.LiveWallpapersFragment;
import app.rallador.fragments.RadioFragment;
import app.rallador.fragments.RecentFragment;

import maa.rallador_vaporwave_wallpapers.Activities.Favorite;
import maa.rallador_vaporwave_wallpapers.Activities.PhotoEditor;
import maa.rallador_vaporwave_wallpapers.Activities.RalladorTextGenerator;
import maa.rallador_vaporwave_wallpapers.Activities.SplashScreen;
import maa.rallador_vaporwave_wallpapers.Services.Settings;
import maa.rallador_vaporwave_wallpapers.Utils.AutoChanger.WallpaperAutoChanger;
import maa.rallador_vaporwave_wallpapers.RadioTools.RadioService;
import maa.rallador_vaporwave_wallpapers.RadioTools.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept as a field so the After method can release the same instance the setup bound.
     */
    public RadioService radio;

    /**
     * The intro sound lasts half a second, and binding the radio reaches a real RadioService, as
     * it would on a device.
     */
    @Before
    public void introSoundAndRadioService() {
        // MediaInfo(500, 0) is a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        radio = Robolectric.buildService(RadioService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // Routes bindService for RadioService to the binder returned by the real instance's
        // onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.onBind(null));
    }

    @After
    public void stopTheRadio() throws Exception {
        StreamServer.release(radio);
    }

    /** What the main screen shows: its title, the fragment in its frame and the drawer's items. */
    public static String describe(MainActivity activity) {
        // Used both for printing and for the contains check in the first test; a frame with no
        // fragment reads "nothing".
        StringBuilder screen = new StringBuilder("title: " + activity.titleView.getText());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        screen.append("\nshowing: ").append(shown == null ? "nothing" : shown.getClass().getSimpleName());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        screen.append("\ndrawer:");
        for (int i = 0; i < menu.size(); i++) {
            screen.append("\n  ").append(menu.getItem(i).getTitle());
        }
        return screen.toString();
    }

    @Test
    public void startsOnRecentWithTheDrawerSplashAndIntro() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(describe(activity));
        assertEquals("RECENT", activity.titleView.getText().toString());
        assertTrue(describe(activity).contains("showing: RecentFragment"));
        // Startup launches the splash screen, shows the progress bar and requests write storage
        // permission.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1, after which firstRun
        // must read false.
        activity.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.getSharedPreferences("prefs", 0).getBoolean("firstRun", true));
    }

    static MainActivity select(MainActivity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Calls the listener directly instead of clicking the drawer view, then idles so fragment
        // transactions and dialogs finish.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void everyDrawerItemDoesWhatItsBranchSays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the splash screen launch so later getNextStartedActivity calls see only what
        // the drawer starts.
        shadowOf(activity).getNextStartedActivity();
        // The three arrays are parallel; RECENT comes last, so the start section is checked after
        // switching away from it.
        int[] sections = {R.id.nav_gif, R.id.nav_LWP, R.id.nav_cdromantic, R.id.nav_recent};
        String[] titles = {"GIFs", "LIVE WALLS", "RADIOWAVE", "RECENT"};
        Class<?>[] fragments = {GifsFragment.class, LiveWallpapersFragment.class, RadioFragment.class, RecentFragment.class};
        for (int i = 0; i < sections.length; i++) {
            select(activity, sections[i]);
            assertEquals(titles[i], activity.titleView.getText().toString());
            assertEquals(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.frame).getClass());
        }
        // These items start their own activities instead of replacing the fragment.
        int[] screens = {R.id.nav_editor, R.id.nav_auto, R.id.nav_rallador_text, R.id.nav_fav};
        Class<?>[] activities = {PhotoEditor.class, WallpaperAutoChanger.class, RalladorTextGenerator.class, Favorite.class};
        for (int i = 0; i < screens.length; i++) {
            select(activity, screens[i]);
            assertEquals(activities[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        select(activity, R.id.privacy);
        assertEquals("http://privacy.example/privacypolicy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.nav_adfree);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=maa.rallador_wallpapers_pro_version"));

        select(activity, R.id.Fragment_about);
        // The about dialog's send button starts a chooser whose wrapped intent carries the
        // feedback address as its scheme-specific part, and the drawer must be closed afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.senus).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void gifPickerTakesOnlyGifsIntoTheSetup() throws Exception {
        TestServer.clearFileProviderCache();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        select(activity, R.id.gifselector);
        // Without the permission, the first pick only requests write storage with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.app";
        gallery.activityInfo.name = "Gallery";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        select(activity, R.id.gifselector);
        // The second pick starts a chooser for result with request code 4 whose wrapped pick
        // intent targets the registered gallery package. Any other queued launches are drained so
        // the null check below sees only what the results start.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // only the results of the picker matter from here on
        }
        assertEquals(4, picker.requestCode);
        assertEquals("gallery.app", ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        // A PNG is refused with a toast and starts nothing. An upper-case .GIF is accepted, so the
        // extension check ignores case, and the Uri is stored as path in prefs before Settings
        // opens.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/still.png")));
        assertEquals("Please select GIF file", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/moving.GIF")));
        assertEquals("file:///sdcard/moving.GIF", activity.getSharedPreferences("prefs", 0).getString("path", null));
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratePromptShowsAfterSeventySecondsUntilRated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity rotated = controller.get();
        // The first instance runs 30 s before it is recreated. The new instance shows no dialog at
        // 69 s but does at 70 s, 100 s after the first build, so the count restarts with the new
        // instance, and the first instance never shows one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MainActivity activity = controller.recreate().get();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(69));
        assertEquals(null, activity.rateDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.rateDialog.isShowing());
        assertEquals(null, rotated.rateDialog);
        activity.rateDialog.findViewById(R.id.rate).performClick();
        // Rate opens a page whose data ends with this app's package id and writes firstRunDialog
        // false to prefsDialog.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=maa.rallador_vaporwave_wallpapers"));
        assertFalse(activity.getSharedPreferences("prefsDialog", 0).getBoolean("firstRunDialog", true));
    }
}
