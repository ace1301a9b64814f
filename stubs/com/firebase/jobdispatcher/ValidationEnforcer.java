/*
 * Stand-in for Firebase JobDispatcher, which is not served: hands jobs to a validator and turns
 * its findings into an exception.
 */
package com.firebase.jobdispatcher;

import java.util.List;

public class ValidationEnforcer implements JobValidator {
    private final JobValidator validator;

    public ValidationEnforcer(JobValidator validator) {
        this.validator = validator;
    }

    @Override
    public List<String> validate(Job.Builder job) {
        return validator.validate(job);
    }

    public static class ValidationException extends RuntimeException {
        public final List<String> errors;

        public ValidationException(String message, List<String> errors) {
            super(message + ": " + errors);
            this.errors = errors;
        }
    }
}
