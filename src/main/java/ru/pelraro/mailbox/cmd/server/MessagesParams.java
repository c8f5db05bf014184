/*
 * Adds the message ids to an account's params as one ids POST parameter per element. Two params
 * are equal only when the account part and the ids match.
 */
package ru.pelraro.mailbox.cmd.server;

import java.util.Arrays;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The messages of one account an operation applies to.
 */
public class MessagesParams extends ServerCommandEmailParams {

    @Param(method = HttpMethod.POST, name = "ids")
    private final String[] mIds;

    public MessagesParams(MailboxContext mailboxContext, String[] ids) {
        super(mailboxContext);
        mIds = ids;
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares contents in order, so separate arrays holding the same ids in the
        // same order are equal, but a different order is not.
        return super.equals(o) && Arrays.equals(mIds, ((MessagesParams) o).mIds);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(mIds);
    }
}
