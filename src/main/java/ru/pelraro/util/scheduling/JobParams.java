/*
 * Holds one job together with how it should be scheduled, and is built only through Builder. The
 * id used by every scheduler and service is the job's unique id. The whole object is serialized
 * into intents and job extras. Delay is in seconds; build fills in a 300 s delay for periodic jobs
 * left at zero, and an exponential retry strategy when none was chosen.
 */
package ru.pelraro.util.scheduling;

import java.io.Serializable;

public class JobParams implements Serializable {

    private Job mJob;
    private boolean mIsPeriodic;
    private int mDelay;
    private boolean mIsUrgent;
    private boolean mIsNetworkRequired;
    private boolean mIsDataManagerRequired;
    private RetryStrategy mRetryStrategy;

    private JobParams() {
    }

    /**
     * Throws NullPointerException if the builder was given a null job.
     */
    public String getId() {
        return mJob.getUniqueId();
    }

    public boolean isNetworkRequired() {
        return mIsNetworkRequired;
    }

    public boolean isDataManagerRequired() {
        return mIsDataManagerRequired;
    }

    public int getDelay() {
        return mDelay;
    }

    public boolean isPeriodic() {
        return mIsPeriodic;
    }

    public Job getJob() {
        return mJob;
    }

    public boolean isUrgent() {
        return mIsUrgent;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    @Override
    public String toString() {
        return "JobParams{" +
                "job='" + mJob +
                ", periodic=" + mIsPeriodic +
                ", delay=" + mDelay +
                ", urgent=" + mIsUrgent +
                ", networkRequired=" + mIsNetworkRequired +
                ", mRetryStrategy=" + mRetryStrategy + "}";
    }

    /**
     * Values are in seconds, and the intent service uses them for its own retries. For example,
     * LINEAR retry 5 waits 150 s and EXPONENTIAL retry 4 waits 30*2^3 = 240 s, both capped at 3600
     * s.
     */
    public enum RetryStrategy {
        LINEAR(30, 3600), // Increase by 30s each time, maximum 1h
        EXPONENTIAL(30, 3600); // initial delay * 2^(retryCount - 1), maximum 1h

        private final int mMaximumBackoff;
        private final int mInitialBackoff;

        RetryStrategy(int initialBackoff, int maximumBackoff) {
            mInitialBackoff = initialBackoff;
            mMaximumBackoff = maximumBackoff;
        }

        public int getInitialBackoff() {
            return mInitialBackoff;
        }

        public int getMaximumBackoff() {
            return mMaximumBackoff;
        }
    }

    public static class Builder {

        private static final RetryStrategy DEFAULT_RETRY_STRATEGY = RetryStrategy.EXPONENTIAL;

        /**
         * The builder writes into one instance and build returns that same instance, so setters
         * called after build change params already handed out.
         */
        private final JobParams params = new JobParams();

        public Builder(Job job) {
            params.mJob = job;
        }

        public Builder setDelay(int delay) {
            params.mDelay = delay;
            return this;
        }

        public Builder setPeriodic() {
            params.mIsPeriodic = true;
            return this;
        }

        public Builder setUrgent() {
            params.mIsUrgent = true;
            return this;
        }

        public Builder setNetworkRequired() {
            params.mIsNetworkRequired = true;
            return this;
        }

        public Builder setDataManagerRequired() {
            params.mIsDataManagerRequired = true;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy strategy) {
            params.mRetryStrategy = strategy;
            return this;
        }

        public JobParams build() {
            // A periodic job with no delay gets 300 s; a delay set explicitly is kept.
            if (params.mIsPeriodic && params.mDelay == 0) {
                params.mDelay = 300; // Default delay for periodic job, in seconds
            }
            // Null only when setRetryStrategy was never called or was passed null.
            if (params.mRetryStrategy == null) {
                params.mRetryStrategy = DEFAULT_RETRY_STRATEGY;
            }
            return params;
        }
    }
}
