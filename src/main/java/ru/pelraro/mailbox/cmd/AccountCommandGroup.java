/*
 * Concrete subclass of ServerCommandGroup with no logic of its own. It only forwards its
 * constructor, so a group can be created directly and filled by the caller.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Server command group of an account whose commands the caller adds.
 */
public class AccountCommandGroup extends ServerCommandGroup {

    public AccountCommandGroup(Context context, MailboxContext mailboxContext, Class<?> resultCommandClass) {
        super(context, mailboxContext, resultCommandClass);
    }
}
