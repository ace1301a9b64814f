/*
 * Stand-in for Firebase JobDispatcher, which is not served: a job names the JobService that runs
 * it and a tag.
 */
package com.firebase.jobdispatcher;

import java.util.List;

/**
 * This stub's Job carries only a service and a tag, unlike Firebase JobDispatcher, whose jobs also
 * take triggers, constraints and recurrence settings.
 */
public final class Job {
    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public static final class Builder {
        private final ValidationEnforcer validator;
        private Class<? extends JobService> service;
        private String tag;

        public Builder(ValidationEnforcer validator) {
            this.validator = validator;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Class<? extends JobService> getService() {
            return service;
        }

        public String getTag() {
            return tag;
        }

        public Job build() {
            List<String> errors = validator.validate(this);
            if (errors != null) {
                throw new ValidationEnforcer.ValidationException("JobParameters is invalid", errors);
            }
            return new Job(this);
        }
    }
}
