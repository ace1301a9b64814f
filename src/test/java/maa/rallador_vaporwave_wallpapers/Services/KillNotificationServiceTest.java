package maa.rallador_vaporwave_wallpapers.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KillNotificationServiceTest {

    @Test
    public void removingTheTaskCancelsNotificationOne() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_LOW));
        manager.notify(1, new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_media_play).build());
        manager.notify(2, new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_media_play).build());

        KillNotificationService service = Robolectric.buildService(KillNotificationService.class).create().get();
        service.onTaskRemoved(new Intent());

        assertEquals(1, shadowOf(manager).size());
        assertEquals(null, shadowOf(manager).getNotification(1));
    }
}
