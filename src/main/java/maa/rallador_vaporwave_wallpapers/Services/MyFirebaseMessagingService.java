/*
 * Receives cloud messages and, for each message that carries data, builds a job tied to
 * ScheduledJobService and asks Google Play services to schedule it by broadcasting a schedule
 * intent. A notification payload, if any, is only logged.
 */
package maa.rallador_vaporwave_wallpapers.Services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import c.e.a.f_2;
import c.e.a.i_2;
import c.e.a.n_2;
import c.e.a.t;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void a(c.g.c.l.b_2 remoteMessage) {
        // The sender is read from the message's b_4 bundle under "from".
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.b_4.getString("from"));

        // Check if message contains a data payload.
        if (remoteMessage.j().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.j());

            // An empty broadcast PendingIntent is sent as the "app" extra.
            PendingIntent callbackIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);

            f_2 dispatcher = new f_2();
            c.e.a.b_2 validator = new c.e.a.b_2(this);

            t myJob = new t(validator);
            i_2.b_2 jobBuilder = new i_2.b_2(myJob);
            jobBuilder.b = ScheduledJobService.class;
            jobBuilder.d = "my-job-tag";

            // Reject the job if validation reports errors.
            List<String> errors = jobBuilder.a.a(jobBuilder);
            if (errors != null) {
                // Throwing here ends the method before any broadcast is sent.
                throw new t.a_2("JobParameters is invalid", errors);
            }

            i_2 job = new i_2(jobBuilder, null);

            // Create a schedule request for our job.
            Intent startIntent = new Intent("com.google.android.gms.gcm.ACTION_SCHEDULE");
            startIntent.setPackage("com.google.android.gms");

            // Set up the parameters we'll be passing to the job scheduler.
            startIntent.putExtra("scheduler_action", "SCHEDULE_TASK");
            startIntent.putExtra("app", callbackIntent);
            startIntent.putExtra("source", 8);
            startIntent.putExtra("source_version", 1);

            // Write the job into the request extras.
            Bundle extra = startIntent.getExtras();
            dispatcher.a(job, extra);

            startIntent.putExtras(extra);

            sendBroadcast(startIntent);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.k() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.k().a);
        }
    }

    /**
     * Declares no members of its own, so all of its behaviour comes from n_2.
     */
    public class ScheduledJobService extends n_2 {

    }
}
