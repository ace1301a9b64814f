/*
 * Stand-in for Firebase JobDispatcher, which is not served: writes a job into the extras of the
 * schedule request sent to Google Play services.
 */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class GooglePlayJobWriter {
    public Bundle writeToBundle(Job job, Bundle bundle) {
        bundle.putString("tag", job.getTag());
        bundle.putString("service", job.getService().getName());
        return bundle;
    }
}
