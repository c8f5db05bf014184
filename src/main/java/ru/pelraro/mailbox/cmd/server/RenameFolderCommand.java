/*
 * Renames a folder on the server by giving the shared folder-change base the rename path. The
 * params post the folder id and the new name.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

public class RenameFolderCommand extends FolderChangeCommand {

    public RenameFolderCommand(Context context, Params params) {
        super(context, params, "folders/rename");
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final Long mFolderId;
        @Param(method = HttpMethod.POST, name = "name")
        private final String mName;

        public Params(MailboxContext mailboxContext, Long folderId, String name) {
            super(mailboxContext);
            mFolderId = folderId;
            mName = name;
        }
    }
}
