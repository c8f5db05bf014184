/*
 * Posts one folder id to the clear endpoint; any 200 answer is OK with null data, and the body is
 * not read.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Deletes every message of a folder (the trash or spam "empty" action).
 */
@UrlPath(path = "folders/clear")
public class ClearFolderCommand extends BaseServerCommand<ClearFolderCommand.Params, Void> {

    public ClearFolderCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        return null;
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;

        public Params(MailboxContext mailboxContext, long folderId) {
            super(mailboxContext);
            mFolderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && mFolderId == ((Params) o).mFolderId;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits the way Long.hashCode does, XORing the high half
            // into the low half: id 5 gives 5, and id 2^32 gives 1.
            return 31 * super.hashCode() + (int) (mFolderId ^ (mFolderId >>> 32));
        }
    }
}
