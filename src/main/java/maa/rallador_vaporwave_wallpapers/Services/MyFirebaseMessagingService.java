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

import com.firebase.jobdispatcher.DefaultJobValidator;
import com.firebase.jobdispatcher.GooglePlayJobWriter;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.ValidationEnforcer;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The sender is read from the message's "from" field.
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            // An empty broadcast PendingIntent is sent as the "app" extra.
            PendingIntent callbackIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);

            GooglePlayJobWriter jobWriter = new GooglePlayJobWriter();
            DefaultJobValidator validator = new DefaultJobValidator(this);

            ValidationEnforcer enforcer = new ValidationEnforcer(validator);
            Job.Builder jobBuilder = new Job.Builder(enforcer);
            jobBuilder.setService(ScheduledJobService.class);
            jobBuilder.setTag("my-job-tag");

            // Reject the job if validation reports errors.
            List<String> errors = enforcer.validate(jobBuilder);
            if (errors != null) {
                // Throwing here ends the method before any broadcast is sent.
                throw new ValidationEnforcer.ValidationException("JobParameters is invalid", errors);
            }

            Job job = jobBuilder.build();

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
            jobWriter.writeToBundle(job, extra);

            startIntent.putExtras(extra);

            sendBroadcast(startIntent);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Runs the scheduled job; it has no work of its own, so each job ends at once.
     */
    public static class ScheduledJobService extends JobService {
        @Override
        public boolean onStartJob(Job job) {
            return false;
        }

        @Override
        public boolean onStopJob(Job job) {
            return false;
        }
    }
}
