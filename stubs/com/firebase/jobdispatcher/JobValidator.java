/*
 * Stand-in for Firebase JobDispatcher, which is not served: checks a job before it is scheduled.
 */
package com.firebase.jobdispatcher;

import java.util.List;

public interface JobValidator {
    /** Returns the problems found with the job, or null if there are none. */
    List<String> validate(Job.Builder job);
}
