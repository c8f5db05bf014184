/*
 * Runs the same folder merge as MergeFolders but records each folder that the merge adds or
 * changes. That list is returned as the command's response in place of the base result.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxProfile;

public class MergeFoldersGetChanged extends MergeFolders {

    private final List<MailBoxFolder> changedFolders = new ArrayList<>();

    public MergeFoldersGetChanged(Context ctx, ChunkParams<MailBoxFolder> params) {
        super(ctx, params);
    }

    @Override
    protected AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> onExecute(CommandContext context) {
        // The base result is thrown away. It is run first because running it is what fills
        // changedFolders through the delegate callbacks.
        super.onExecute(context);
        return new AsyncDbHandler.CommonResponse<MailBoxFolder, Integer>(changedFolders);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<MailBoxFolder> createMergerDelegate(Dao<MailBoxFolder, Integer> dao) {
        final Dao<MailboxProfile, String> accountsDao = MailContentProvider
                .getAccountDao(getContext());
        return new FolderMergerDelegate(this, dao, accountsDao, comparator) {

            @Override
            public void onElementAdded(Identifier element, int index) {
                onFolderAdded((MailBoxFolder) element, index);
            }

            @Override
            public void onElementChanged(Identifier prev, Identifier current, int index) {
                onFolderChanged((MailBoxFolder) prev, (MailBoxFolder) current, index);
            }

            public void onFolderChanged(MailBoxFolder prev, MailBoxFolder current, int index) {
                // The base handler runs first, and prev, not current, is the folder recorded as
                // changed.
                super.onElementChanged(prev, current, index);
                changedFolders.add(prev);
            }

            public void onFolderAdded(MailBoxFolder element, int index) {
                // The folder is recorded only after the base handler returns, so an exception from
                // the handler leaves it out of the list.
                super.onElementAdded(element, index);
                changedFolders.add(element);
            }
        };
    }
}
