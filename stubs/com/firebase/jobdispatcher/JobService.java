/*
 * Stand-in for Firebase JobDispatcher, which is not served: the service a scheduled job runs in.
 * Google Play services, which would start it, is not on this machine.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /** Starts the work of a job; true while it goes on in the background. */
    public abstract boolean onStartJob(Job job);

    /** Stops the work of a job early; true to have it tried again. */
    public abstract boolean onStopJob(Job job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
