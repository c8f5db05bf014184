/*
 * Keeps the mailbox context a subclass checks against. checkAccess reports a refused check by
 * throwing AccessibilityException and returns normally otherwise.
 */
package ru.pelraro.mailbox.content;

/**
 * An access check made against a mailbox context.
 */
public abstract class ContextualAccess {

    private final MailboxContext mMailboxContext;

    public ContextualAccess(MailboxContext mailboxContext) {
        mMailboxContext = mailboxContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    public abstract void checkAccess() throws AccessibilityException;
}
