/*
 * Feeds raw message bundles into MyFirebaseMessagingService and checks what follows. A data
 * message must send exactly one broadcast asking Google Play services to schedule a job. That
 * job's service must be buildable from its class name. A notification message must only log its
 * body at debug level.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Each call builds a fresh service, hands it a RemoteMessage made straight from the bundle,
     * and returns every broadcast the application has sent so far.
     */
    private List<Intent> receive(Bundle message) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void dataMessageSchedulesTheJob() throws Exception {
        Bundle message = new Bundle();
        // A sender and one data key, with no notification keys, make a pure data message.
        message.putString("from", "sender");
        message.putString("wallpaper", "new");
        List<Intent> sent = receive(message);

        assertEquals(1, sent.size());
        Intent schedule = sent.get(0);
        // The schedule request goes to the Play services package under the tag "my-job-tag",
        // naming the job service by class.
        assertEquals("com.google.android.gms.gcm.ACTION_SCHEDULE", schedule.getAction());
        assertEquals("com.google.android.gms", schedule.getPackage());
        assertEquals("SCHEDULE_TASK", schedule.getStringExtra("scheduler_action"));
        assertEquals("my-job-tag", schedule.getStringExtra("tag"));
        assertEquals(MyFirebaseMessagingService.ScheduledJobService.class.getName(), schedule.getStringExtra("service"));
        // The scheduler makes the job's service from its name, as the system makes any service.
        Robolectric.buildService(Class.forName(schedule.getStringExtra("service")).asSubclass(Service.class)).create();
    }

    @Test
    public void notificationMessageLogsItsBodyAndSchedulesNothing() {
        // Cleared so only this test's log lines are searched.
        ShadowLog.clear();
        Bundle message = new Bundle();
        // Keys with the gcm.n. prefix form the notification part that
        // RemoteMessage.getNotification reads; there is no data key.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Fresh wallpapers");
        List<Intent> sent = receive(message);

        // No job may be scheduled for a notification-only message.
        assertTrue(sent.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream().anyMatch(
                l -> l.type == Log.DEBUG && l.msg.equals("Message Notification Body: Fresh wallpapers")));
    }
}
