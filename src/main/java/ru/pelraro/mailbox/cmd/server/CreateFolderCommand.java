/*
 * Posts a new folder's name to folders/create. The parent group then reloads and stores the folder
 * list, and the OK data is the new folder's id.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Creates a folder; the OK data is its id.
 */
public class CreateFolderCommand extends FolderChangeCommand {

    public CreateFolderCommand(Context context, Params params) {
        super(context, params, "folders/create");
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "name")
        private final String mName;

        public Params(MailboxContext mailboxContext, String name) {
            super(mailboxContext);
            mName = name;
        }
    }
}
