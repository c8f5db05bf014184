/*
 * Plugs folder rules into the generic DbMergerDelegate merge for the one account named by the
 * command's params. The server batch is sorted by the comparator and stamped with the account. The
 * stored side is read as the account's whole folder list and sorted the same way, and the merge
 * then adds, changes or removes rows through the hooks here. SQL errors are logged and read as not
 * found, zero or false instead of being thrown.
 */
package ru.pelraro.mailbox.cmd.database;

import android.provider.BaseColumns;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.DbMergerDelegate;
import ru.pelraro.mailbox.content.Identifier;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Merges the folder list of one account: the server's folders replace the stored ones, keeping
 * the local move and mark times of a folder that stays. Nothing is stored for an account that is no
 * longer in the accounts table.
 */
@LogConfig(logTag = "FolderMergerDelegate", logLevel = Level.D)
@SuppressWarnings({"unchecked", "rawtypes"})
public class FolderMergerDelegate extends DbMergerDelegate {

    private static final Log LOG = Log.getLog(FolderMergerDelegate.class);

    private final MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer> mCommand;
    // Used only to check that the account's row still exists before a folder is inserted.
    private final Dao<MailboxProfile, String> mAccountsDao;

    public FolderMergerDelegate(MergeChunkToDb<MergeChunkToDb.ChunkParams<MailBoxFolder>, MailBoxFolder, Integer> command,
                                Dao<MailBoxFolder, Integer> dao, Dao<MailboxProfile, String> accountsDao,
                                Comparator<MailBoxFolder> comparator) {
        super(dao, comparator);
        mCommand = command;
        mAccountsDao = accountsDao;
    }

    private String getAccount() {
        return mCommand.getParams().getAccount();
    }

    /**
     * The merge walks both lists in the comparator's order, so the server's list is put in it.
     */
    @Override
    public void onMergeStarted(List serverBatch) {
        super.onMergeStarted(serverBatch);
        // Sorts the caller's list in place, then sets the account on each folder, so rows inserted
        // from it belong to this account whatever the server sent.
        Collections.sort(serverBatch, getComparator());
        for (MailBoxFolder folder : (List<MailBoxFolder>) serverBatch) {
            folder.setAccountName(getAccount());
        }
    }

    @Override
    protected PreparedQuery prepareCorrespondingRangeQuery(QueryBuilder queryBuilder,
            Identifier firstElement, Identifier lastElement, List elements) throws SQLException {
        // The range bounds are not used: the query takes every stored folder of the account, so
        // each range compared is the whole stored list.
        queryBuilder.orderBy(BaseColumns._ID, true).where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount());
        return queryBuilder.prepare();
    }

    @Override
    public List getCorrespondingRange(Identifier firstElement, Identifier lastElement, List range) {
        // The query orders by _ID, which may differ from the comparator, so a copy is sorted again
        // to match the server side's order.
        List<MailBoxFolder> stored = new ArrayList<MailBoxFolder>(super.getCorrespondingRange(firstElement, lastElement, range));
        Collections.sort(stored, getComparator());
        return stored;
    }

    @Override
    public long getWholeDatasetSize() {
        try {
            // Counts only this account's folders; an SQL error reads as an empty dataset.
            return getDao().queryBuilder().where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount()).countOf();
        } catch (SQLException e) {
            LOG.e("Unable to count folders", e);
            return 0;
        }
    }

    @Override
    public boolean hasElement(Identifier element) {
        return find(((MailBoxFolder) element).getId()) != null;
    }

    @Override
    public void onElementAdded(Identifier added, int globalIndex) {
        MailBoxFolder element = (MailBoxFolder) added;
        // Checked for each insert; an SQL error in the check also counts as the account being
        // gone.
        if (!isAccountStored()) {
            LOG.w("Account " + getAccount() + " is gone, folder " + element.getId() + " is not stored");
            return;
        }
        MailBoxFolder stored = find(element.getId());
        // A folder the merge sees as new but that is already stored under the same id is treated
        // as a change, so the row is updated and keeps its local times instead of being inserted
        // twice.
        if (stored != null) {
            onElementChanged(element, stored, globalIndex);
        } else {
            super.onElementAdded(element, globalIndex);
        }
    }

    @Override
    public int removeTop(Identifier firstInNewData) {
        // With no first element every folder of the account is deleted; otherwise folders with a
        // smaller id than the first new one go, so a first id of 5 removes 2 and 3 but keeps 5.
        return firstInNewData == null ? removeAll() : removeWhere(((MailBoxFolder) firstInNewData).getId(), true);
    }

    @Override
    public int removeBottom(Identifier lastInNewData) {
        // Mirror of removeTop: ids greater than the last new folder's are deleted, and the border
        // folder stays.
        return lastInNewData == null ? removeAll() : removeWhere(((MailBoxFolder) lastInNewData).getId(), false);
    }

    /**
     * Copies what the server tells of a folder onto the stored one; the stored local move and mark
     * times stay.
     */
    @Override
    public void mapFrom(Object source, Object target) {
        MailBoxFolder from = (MailBoxFolder) source;
        MailBoxFolder to = (MailBoxFolder) target;
        // Saved before the copy because the deserialize step may overwrite them.
        long moveTime = to.getLocalMoveTime();
        long markTime = to.getLocalMarkTime();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Copies through a serialize and deserialize round trip in memory, so every field the
            // folder serializes moves across; a stream error becomes an IllegalStateException.
            from.serialize(new DataOutputStream(bytes));
            to.deserialize(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to copy folder " + from.getId(), e);
        }
        // The index is set directly after the round trip, whether or not the serialized form
        // carries it.
        to.setIndex(from.getIndex());
        to.setLocalMoveTime(moveTime);
        to.setLocalMarkTime(markTime);
    }

    private MailBoxFolder find(Long id) {
        try {
            // The account condition keeps a folder with the same id in another account from
            // matching.
            return (MailBoxFolder) getDao().queryBuilder().where().eq(BaseColumns._ID, id)
                    .and().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount()).queryForFirst();
        } catch (SQLException e) {
            LOG.e("Unable to look up folder " + id, e);
            return null;
        }
    }

    private boolean isAccountStored() {
        try {
            return mAccountsDao.idExists(getAccount());
        } catch (SQLException e) {
            LOG.e("Unable to look up account", e);
            return false;
        }
    }

    private int removeAll() {
        try {
            DeleteBuilder builder = getDao().deleteBuilder();
            builder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount());
            return builder.delete();
        } catch (SQLException e) {
            LOG.e("Unable to remove folders", e);
            return 0;
        }
    }

    private int removeWhere(Long border, boolean before) {
        try {
            DeleteBuilder builder = getDao().deleteBuilder();
            if (before) {
                builder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount()).and().lt(BaseColumns._ID, border);
            } else {
                builder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getAccount()).and().gt(BaseColumns._ID, border);
            }
            return builder.delete();
        } catch (SQLException e) {
            LOG.e("Unable to remove folders", e);
            return 0;
        }
    }
}
