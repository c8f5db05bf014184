/*
 * Merges a chunk of mail folders into the database. Before the base class sees the chunk, the
 * constructor sorts the items with FoldersSorter and gives each folder its position in that order.
 * The merge itself is done by FolderMergerDelegate, which gets the account DAO and a comparator
 * that orders folders by id.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.FoldersSorter;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MergeFolders", logLevel = Level.I)
public class MergeFolders extends MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer> {

    private static final Log log = Log.getLog(MergeFolders.class);
    protected static final Comparator<MailBoxFolder> comparator = new Comparator<MailBoxFolder>() {
        @Override
        public int compare(MailBoxFolder lhs, MailBoxFolder rhs) {
            // Orders folders by the difference of their ids, narrowed to int. Ids 3 and 7 give -4,
            // so folder 3 sorts first.
            return (int) (lhs.getId() - rhs.getId());
        }
    };

    public MergeFolders(Context ctx, ChunkParams<MailBoxFolder> params) {
        super(ctx, MailBoxFolder.class, sortFolders(ctx, params));
    }

    /**
     * Sorts the list inside params in place and returns the same params object, so the caller's
     * list is reordered too. After sorting, folder i gets index i; for example, the third folder
     * gets index 2.
     */
    private static ChunkParams<MailBoxFolder> sortFolders(final Context ctx,
            final ChunkParams<MailBoxFolder> params) {
        List<MailBoxFolder> items = params.getItems();
        FoldersSorter s = new FoldersSorter();
        s.sortFolders(items);
        for (int i = 0; i < items.size(); i++) {
            MailBoxFolder mailBoxFolder = items.get(i);
            mailBoxFolder.setIndex(i);
        }
        return params;
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<MailBoxFolder> createMergerDelegate(Dao<MailBoxFolder, Integer> dao) {
        // The account DAO is fetched from the content provider each time a delegate is built.
        final Dao<MailboxProfile, String> accountsDao = MailContentProvider
                .getAccountDao(getContext());
        return new FolderMergerDelegate(this, dao, accountsDao, comparator);
    }
}
