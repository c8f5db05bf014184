/*
 * An access check that passes only while its host reports the activity as resumed. Otherwise it
 * throws NotResumedException, which the caller can tell apart from other AccessibilityExceptions.
 */
package ru.pelraro.mailbox.content;

/**
 * Denies access while the activity that would show the result is not resumed.
 */
public class ActivityAccess extends ContextualAccess {

    private final ActivityResumedAccessProcessor.Host mHost;

    public ActivityAccess(MailboxContext mailboxContext, ActivityResumedAccessProcessor.Host host) {
        super(mailboxContext);
        mHost = host;
    }

    @Override
    public void checkAccess() throws NotResumedException {
        // A null host always fails the check.
        if (mHost == null || !mHost.isActivityResumed()) {
            throw new NotResumedException("activity is not resumed");
        }
    }

    public static class NotResumedException extends AccessibilityException {
        private static final long serialVersionUID = -2385063713004271539L;

        public NotResumedException(String detailMessage) {
            super(detailMessage);
        }
    }
}
