/*
 * Keeps access callbacks waiting until the host activity is resumed. The callbacks are then
 * released as an ACCESS action.
 */
package ru.pelraro.mailbox.content;

public class ActivityResumedAccessProcessor extends AccessProcessor<ActivityResumedAccessProcessor.Host> {

    private static final long serialVersionUID = 4283355213919622117L;

    public interface Host {
        boolean isActivityResumed();
    }

    public void onActivityNotResumed(AccessCallBack callBack) {
        addAccessCallback(callBack);
        final Host host = getHost();
        // Without a host the callback waits for onActivityResumed.
        if (host != null && host.isActivityResumed()) {
            retryAccess();
        }
    }

    /**
     * Does nothing but keep the action pending if no host is attached or the host is not resumed.
     */
    public void onActivityResumed() {
        retryAccess();
    }

    @Override
    protected boolean isStateGoodEnoughForProblemResolve() {
        // The super check short-circuits on a null host, so getHost() is never dereferenced when
        // it is null.
        return super.isStateGoodEnoughForProblemResolve() && getHost().isActivityResumed();
    }
}
