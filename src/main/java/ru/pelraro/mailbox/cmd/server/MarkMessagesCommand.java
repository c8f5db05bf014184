/*
 * Asks the server to set one flag on a group of messages. The params add the flag name and a 0 or
 * 1 value to the inherited message ids as POST parameters, and the shared operation base ignores
 * any data in the answer.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Sets a flag ("unread" or "flagged") of messages to a value.
 */
@UrlPath(path = "messages/mark")
public class MarkMessagesCommand extends MessagesOperationCommand<MarkMessagesCommand.Params> {

    public static final String FLAG_UNREAD = "unread";
    public static final String FLAG_FLAGGED = "flagged";

    public MarkMessagesCommand(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends MessagesParams {
        @Param(method = HttpMethod.POST, name = "flag")
        private final String mFlag;
        @Param(method = HttpMethod.POST, name = "value")
        private final int mValue;

        public Params(MailboxContext mailboxContext, String[] ids, String flag, boolean value) {
            super(mailboxContext, ids);
            mFlag = flag;
            // The boolean is sent as a number, so marking messages read with FLAG_UNREAD sends
            // value 0, and flagging them with FLAG_FLAGGED sends 1.
            mValue = value ? 1 : 0;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && mFlag.equals(((Params) o).mFlag) && mValue == ((Params) o).mValue;
        }

        @Override
        public int hashCode() {
            return 31 * (31 * super.hashCode() + mFlag.hashCode()) + mValue;
        }
    }
}
