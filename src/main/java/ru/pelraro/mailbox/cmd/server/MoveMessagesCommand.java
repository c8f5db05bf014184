/*
 * Moves messages to another folder on the server. The params add the target folder id to the
 * message ids, and the operation base ignores the answer's data.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

@UrlPath(path = "messages/move")
public class MoveMessagesCommand extends MessagesOperationCommand<MoveMessagesCommand.Params> {

    public MoveMessagesCommand(Context context, Params params) {
        super(context, params);
    }

    public static class Params extends MessagesParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;

        public Params(MailboxContext mailboxContext, String[] ids, long folderId) {
            super(mailboxContext, ids);
            mFolderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && mFolderId == ((Params) o).mFolderId;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit folder id into an int the same way Long.hashCode does, so ids that
            // differ only in their high 32 bits still tend to hash apart.
            return 31 * super.hashCode() + (int) (mFolderId ^ (mFolderId >>> 32));
        }
    }
}
