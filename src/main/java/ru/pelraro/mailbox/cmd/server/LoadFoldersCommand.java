/*
 * Fetches the folders path and parses the JSON array reply with a FolderParser. The parser gets
 * the mailbox context and a FolderTypes instance that classifies folder ids. A malformed body, or
 * a null met while parsing, becomes a PostExecuteException.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.parser.FolderParser;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.ExpirationPolicy;

/**
 * Loads the account's folders with their counters; the OK data is the list in server order.
 */
@UrlPath(path = "folders")
public class LoadFoldersCommand extends BaseServerCommand<ServerCommandEmailParams, List<MailBoxFolder>> {

    public LoadFoldersCommand(Context context, MailboxContext mailboxContext) {
        super(context, new ServerCommandEmailParams(mailboxContext));
    }

    @Override
    protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
        try {
            JSONArray folders = new JSONArray(result.getResponseBody());
            // A new FolderTypes is made for each parse; it holds no state.
            return new FolderParser(getParams().getMailboxContext(), new FolderTypes()).parse(folders);
        } catch (JSONException | NullPointerException e) {
            throw new NetworkCommand.PostExecuteException(e);
        }
    }

    /**
     * What FolderParser asks of a folder id: with the server's flag, whether it is a system folder;
     * alone, whether it is a meta-thread folder.
     */
    private static class FolderTypes implements ExpirationPolicy {
        @Override
        public boolean isExpired(long folderId) {
            // True only for the socials, discounts and mailings ids; every other id gives false.
            return folderId == MailBoxFolder.FOLDER_ID_SOCIALS || folderId == MailBoxFolder.FOLDER_ID_DISCOUNTS
                    || folderId == MailBoxFolder.FOLDER_ID_MAILINGS;
        }

        @Override
        public boolean isExpired(long folderId, boolean system) {
            // Returns the server's flag unchanged and ignores the id.
            return system;
        }
    }
}
