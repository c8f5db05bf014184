/*
 * Extends CommandGroup with the Android context and the mailbox context that its commands share.
 * Both are set once in the constructor and only read afterward.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * A group of commands that work for one mailbox.
 */
public class MailboxCommandGroup extends CommandGroup {

    protected final Context mContext;
    private final MailboxContext mMailboxContext;

    public MailboxCommandGroup(Context context, MailboxContext mailboxContext) {
        mContext = context;
        mMailboxContext = mailboxContext;
    }

    public Context getContext() {
        return mContext;
    }

    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }
}
