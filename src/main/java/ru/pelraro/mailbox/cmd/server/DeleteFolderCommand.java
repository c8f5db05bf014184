/*
 * Posts a folder id to folders/delete, after which the parent group reloads the folders.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Deletes a folder of the user's; the server moves its mail to the trash.
 */
public class DeleteFolderCommand extends FolderChangeCommand {

    public DeleteFolderCommand(Context context, Params params) {
        super(context, params, "folders/delete");
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final Long mFolderId;

        public Params(MailboxContext mailboxContext, Long folderId) {
            super(mailboxContext);
            mFolderId = folderId;
        }
    }
}
