/*
 * Checks that setting up MainActivity starts KillNotificationService, and that removing the task
 * cancels notification id 1 but leaves other ids. The test binds a RadioService the same way
 * RadioTest does, so the activity's bind succeeds. It builds the kill service from the exact
 * intent the activity started and releases the radio at the end.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import maa.rallador_vaporwave_wallpapers.MainActivity;
import maa.rallador_vaporwave_wallpapers.RadioTools.RadioService;
import maa.rallador_vaporwave_wallpapers.RadioTools.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class KillNotificationServiceTest {

    @Test
    public void mainActivityStartsItAndRemovingTheTaskCancelsNotificationOne() throws Exception {
        // Every MediaPlayer source reports a 500 ms duration with no preparation delay, as in
        // RadioTest.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Application app = RuntimeEnvironment.getApplication();
        RadioService radio = Robolectric.buildService(RadioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), radio.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken before anything else starts a service; the class name check below confirms it is
        // the kill service.
        Intent started = shadowOf(activity).getNextStartedService();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications are posted on this channel, with ids 1 and 2.
        manager.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_LOW));
        manager.notify(1, new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_media_play).build());
        manager.notify(2, new Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_media_play).build());

        assertEquals(KillNotificationService.class.getName(), started.getComponent().getClassName());
        KillNotificationService service = Robolectric.buildService(KillNotificationService.class, started).create().get();
        // Stands in for the user swiping the app's task away.
        service.onTaskRemoved(started);

        assertEquals(null, shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(2));
        // Frees the player and joins the metadata threads so nothing posts into a later test.
        StreamServer.release(radio);
    }
}
