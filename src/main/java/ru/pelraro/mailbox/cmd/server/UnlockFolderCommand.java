/*
 * Posts a folder id and its password for the account. The response body is not read and the OK
 * data is always null, so success shows only in the command's status.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Gives the server the password of a protected folder; once it is right, the folder is open to the
 * session. A wrong password is an error status.
 */
@UrlPath(path = "folders/unlock")
public class UnlockFolderCommand extends BaseServerCommand<UnlockFolderCommand.Params, Void> {

    public UnlockFolderCommand(Context context, Params params) {
        super(context, params);
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) {
        // Nothing is parsed here: every reply that reaches this method yields null as its data.
        return null;
    }

    public static class Params extends ServerCommandEmailParams {
        @Param(method = HttpMethod.POST, name = "folder")
        private final long mFolderId;
        @Param(method = HttpMethod.POST, name = "password")
        private final String mPassword;

        public Params(MailboxContext mailboxContext, long folderId, String password) {
            super(mailboxContext);
            mFolderId = folderId;
            mPassword = password;
        }
    }
}
