/*
 * A group that runs one folder-changing server request and, only if it succeeds, reloads the
 * folder list and merges it into the database. Subclasses pass the endpoint path and params, and
 * the inner Request sends them. The group's result here is always the change request's status; the
 * reload and merge run after it but are not used for the result.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.List;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.database.MergeChunkToDb;
import ru.pelraro.mailbox.cmd.database.MergeFolders;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Changes the account's folders on the server, then loads them again and stores them in place of
 * the local ones. The result is the change's status.
 */
public abstract class FolderChangeCommand extends MailboxCommandGroup {

    private final Request mRequest;

    protected FolderChangeCommand(Context context, MailboxParams params, String path) {
        super(context, params.getMailboxContext());
        mRequest = new Request(context, params, path);
        addCommand(mRequest);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) {
        T result = super.onExecuteCommand(command, context);
        if (command == mRequest) {
            setResult(result);
            // NOT_MODIFIED counts as OK here too, so it also triggers a reload.
            if (result instanceof CommandStatus.OK) {
                addCommand(new LoadFoldersCommand(mContext, getMailboxContext()));
            }
        } else if (command instanceof LoadFoldersCommand && result instanceof CommandStatus.OK) {
            // The list goes to MergeFolders as a single chunk: the page and the chunk are both
            // sized to the list.
            List<MailBoxFolder> folders = ((CommandStatus.OK<List<MailBoxFolder>>) result).getData();
            LoadMailsParams<Void> page = new LoadMailsParams<>(getMailboxContext(), null, 0, folders.size());
            addCommand(new MergeFolders(mContext, new MergeChunkToDb.ChunkParams<>(folders, page, folders.size())));
        }
        return result;
    }

    private static class Request extends BaseServerCommand<MailboxParams, Long> {
        private final String mPath;

        Request(Context context, MailboxParams params, String path) {
            super(context, params);
            mPath = path;
        }

        @Override
        protected String getUrlPath() {
            // The path comes from the subclass constructor instead of a UrlPath annotation.
            return mPath;
        }

        /**
         * The id of the folder changed or created.
         */
        @Override
        protected Object onPostExecuteRequest(NetworkCommand.Response result) throws NetworkCommand.PostExecuteException {
            // optLong gives 0 when the answer has no id, and the status is still OK.
            return parseObject(result).optLong("id");
        }
    }
}
