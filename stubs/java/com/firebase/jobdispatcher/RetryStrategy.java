// Stand-in for Firebase JobDispatcher (not served by a registry): jobs run through Android's own
// JobScheduler, which starts DispatcherJobService, which starts the app's JobService.
package com.firebase.jobdispatcher;

/**
 * How a failed job is retried: the back-off grows linearly or exponentially from the initial one.
 */
public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

    private final int mPolicy;
    private final int mInitialBackoff;
    private final int mMaximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        mPolicy = policy;
        mInitialBackoff = initialBackoff;
        mMaximumBackoff = maximumBackoff;
    }

    public int getPolicy() {
        return mPolicy;
    }

    public int getInitialBackoff() {
        return mInitialBackoff;
    }

    public int getMaximumBackoff() {
        return mMaximumBackoff;
    }
}
