/*
 * Stand-in for Firebase JobDispatcher, which is not served: the validator that every job passes,
 * requiring a service and a tag of at most 100 characters.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DefaultJobValidator implements JobValidator {
    public DefaultJobValidator(Context context) {
    }

    @Override
    public List<String> validate(Job.Builder job) {
        List<String> errors = new ArrayList<>();
        if (job.getService() == null) {
            errors.add("Service can't be null");
        }
        if (job.getTag() == null) {
            errors.add("Tag can't be null");
        } else if (job.getTag().length() > 100) {
            errors.add("Tag must be shorter than 100");
        }
        return errors.isEmpty() ? null : errors;
    }
}
