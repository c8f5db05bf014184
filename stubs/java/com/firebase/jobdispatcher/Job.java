// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job {
    private final Class<? extends JobService> mService;
    private final String mTag;
    private final Bundle mExtras;
    private final RetryStrategy mRetryStrategy;
    private final JobTrigger mTrigger;
    private final int[] mConstraints;
    private final boolean mRecurring;
    private final boolean mReplaceCurrent;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mExtras = builder.mExtras;
        mRetryStrategy = builder.mRetryStrategy;
        mTrigger = builder.mTrigger;
        mConstraints = builder.mConstraints;
        mRecurring = builder.mRecurring;
        mReplaceCurrent = builder.mReplaceCurrent;
    }

    public Class<? extends JobService> getService() {
        return mService;
    }

    public String getTag() {
        return mTag;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    public JobTrigger getTrigger() {
        return mTrigger;
    }

    public int[] getConstraints() {
        return mConstraints;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public static final class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private Bundle mExtras = new Bundle();
        private RetryStrategy mRetryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private JobTrigger mTrigger = Trigger.executionWindow(0, 0);
        private int[] mConstraints = new int[0];
        private boolean mRecurring;
        private boolean mReplaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            mRetryStrategy = retryStrategy;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        public Builder setConstraints(int[] constraints) {
            mConstraints = constraints;
            return this;
        }

        /**
         * Whether the job repeats (one-letter name as the app calls it).
         */
        public Builder a(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        /**
         * Whether the job replaces a scheduled one with the same tag (one-letter name as the app calls it).
         */
        public Builder b(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            // Only a missing service or tag is rejected here, with IllegalStateException. The
            // library's builder runs its validator at build, which checks more and throws its own
            // ValidationException.
            if (mService == null || mTag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
