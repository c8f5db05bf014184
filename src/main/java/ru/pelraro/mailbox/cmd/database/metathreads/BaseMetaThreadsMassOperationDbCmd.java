/*
 * Applies one bulk change to a set of folders in one account as a fixed series of ORMLite updates
 * over meta-threads, messages, folders and thread representations. Subclasses supply the column
 * values through the abstract hooks. The snapshot's folder id list drives every filter. Its last
 * message id and date lists are read at the same index, so they must line up with it entry for
 * entry. request stores both DAOs in fields before any step runs, so the private steps only work
 * when reached through request.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.BaseThreadsAndMailsDbCmd;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

/**
 * The DAO handed to request is the MetaThread one, since the entity class passed to super is
 * MetaThread.
 */
public abstract class BaseMetaThreadsMassOperationDbCmd extends BaseThreadsAndMailsDbCmd<ThreadSnapshot, MetaThread, Integer> {
    /**
     * Null until request sets it; the message update steps read this field instead of taking a DAO
     * argument.
     */
    private Dao<MailMessage, Integer> mailMessageDao;
    private Dao<MetaThread, Integer> metaThreadDao;

    public BaseMetaThreadsMassOperationDbCmd(Context context, ThreadSnapshot params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> request(Dao<MetaThread, Integer> dao) throws SQLException {
        this.metaThreadDao = dao;
        this.mailMessageDao = getDao(MailMessage.class);
        int result = 0;
        // Order matters: the per-folder message step finds messages by mFolder, and a subclass's
        // applyMessageFlags may rewrite mFolder, as ClearMetaThreadsDbCmd does. If
        // updateFolderMessages ran first, those messages would no longer match the per-folder
        // filter.
        result += updateMetaThreads();
        result += updateMailMessages();
        result += updateFolderMessages();
        // Rows changed by this step and the next are not added to result, so the response counts
        // only the first three updates.
        updateFoldersAndThreads();
        updateMailBoxFolders();
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * Gets a builder already filtered to one folder of the account, plus the date found at that
     * folder's index in getDates().
     */
    protected abstract void setFolderChangeTime(UpdateBuilder<MailBoxFolder, Long> updateBuilder, long time) throws SQLException;

    /**
     * Runs after unread_count and new_emails_count are already set to 0 on the same builder, so
     * everything goes out in a single UPDATE.
     */
    protected abstract void applyMetaThreadCounters(UpdateBuilder<MetaThread, Integer> updateBuilder) throws SQLException;

    /**
     * Gets a builder limited to one folder's messages whose _id is above that folder's last
     * message id.
     */
    protected abstract void applyMessageChanges(UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException;

    /**
     * Gets a builder covering every message of the account in all the listed folders, with no id
     * cutoff.
     */
    protected abstract void applyMessageFlags(UpdateBuilder<MailMessage, Integer> updateBuilder) throws SQLException;

    /**
     * Gets a builder matching the listed folder rows themselves by _id within the account.
     */
    protected abstract void applyFolderCounters(UpdateBuilder<MailBoxFolder, Integer> updateBuilder) throws SQLException;

    /**
     * Gets a builder for representations in the listed folders whose mail_thread belongs to the
     * account.
     */
    protected abstract void applyThreadCounters(UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder) throws SQLException;

    private int updateMetaThreads() throws SQLException {
        UpdateBuilder<MetaThread, Integer> updateBuilder = metaThreadDao.updateBuilder();
        filterMetaThreads(updateBuilder);
        applyCommonMetaThreadUpdate(updateBuilder);
        return updateBuilder.update();
    }

    private void filterMetaThreads(StatementBuilder<MetaThread, Integer> builder) throws SQLException {
        builder.where().eq("account", getParams().getAccount()).and()
                .in("folder_id", getParams().getFolderIds());
    }

    /**
     * Protected so a subclass can replace the common zeroing. The hook runs last, so it can also
     * overwrite the two columns set here.
     */
    protected void applyCommonMetaThreadUpdate(UpdateBuilder<MetaThread, Integer> updateBuilder) throws SQLException {
        updateBuilder.updateColumnValue("unread_count", 0);
        updateBuilder.updateColumnValue("new_emails_count", 0);
        applyMetaThreadCounters(updateBuilder);
    }

    private int updateMailMessages() throws SQLException {
        int result = 0;
        // One UPDATE per folder, because each folder has its own id cutoff. getLastMessageIds()
        // needs at least as many entries as getFolderIds().
        for (int i = 0; i < getParams().getFolderIds().size(); i++) {
            UpdateBuilder<MailMessage, Integer> updateBuilder = mailMessageDao.updateBuilder();
            filterMessagesByFolder(updateBuilder, getParams().getFolderIds().get(i), getParams().getAccount(), getParams().getLastMessageIds().get(i));
            applyMessageChanges(updateBuilder);
            result += updateBuilder.update();
        }
        return result;
    }

    private void filterMessagesByFolder(StatementBuilder<MailMessage, Integer> builder, long folderId, String account, String lastMessage) throws SQLException {
        // Every "-" is removed from the cutoff before the comparison, e.g. "12-34" becomes "1234".
        // Only rows with a greater _id are changed.
        builder.where().eq("mFolder", folderId).and().eq("account", account).and()
                .gt("_id", lastMessage.replace("-", ""));
    }

    private int updateFolderMessages() throws SQLException {
        UpdateBuilder<MailMessage, Integer> updateBuilder = mailMessageDao.updateBuilder();
        updateBuilder.where().in("mFolder", getParams().getFolderIds()).and()
                .eq("account", getParams().getAccount());
        applyMessageFlags(updateBuilder);
        return updateBuilder.update();
    }

    private void updateMailBoxFolders() throws SQLException {
        Dao<MailBoxFolder, Long> folderDao = getDao(MailBoxFolder.class);
        // One UPDATE per folder, because each folder gets its own date taken from getDates() at
        // the same index.
        for (int i = 0; i < getParams().getFolderIds().size(); i++) {
            UpdateBuilder<MailBoxFolder, Long> folderUpdateBuilder = folderDao.updateBuilder();
            folderUpdateBuilder.where().eq("account", getParams().getAccount()).and()
                    .eq("_id", getParams().getFolderIds().get(i));
            setFolderChangeTime(folderUpdateBuilder, getParams().getDates().get(i));
            folderUpdateBuilder.update();
        }
    }

    private void updateFoldersAndThreads() throws SQLException {
        final String account = getParams().getAccount();
        updateFolderRecords();
        updateAccountUnreadCount(account);
        // Runs last in this group, after the folder counters and the account unread count.
        updateThreadRepresentations();
    }

    private void updateFolderRecords() throws SQLException {
        Dao<MailBoxFolder, Integer> folderDao = getDao(MailBoxFolder.class);
        UpdateBuilder<MailBoxFolder, Integer> folderUpdateBuilder = folderDao.updateBuilder();
        folderUpdateBuilder.where().in("_id", getParams().getFolderIds()).and()
                .eq("account", getParams().getAccount());
        applyFolderCounters(folderUpdateBuilder);
        folderUpdateBuilder.update();
    }

    protected void updateThreadRepresentations() throws SQLException {
        UpdateBuilder<MailThreadRepresentation, Integer> updateBuilder = getDaoFor(MailThreadRepresentation.class).updateBuilder();
        filterThreadRepresentations(updateBuilder);
        applyThreadCounters(updateBuilder);
        updateBuilder.update();
    }

    /**
     * Takes a StatementBuilder so the same filter serves both the UPDATE below and the SELECT in
     * ClearMetaThreadsDbCmd. The account restriction comes only through the subquery on MailThread
     * ids.
     */
    protected void filterThreadRepresentations(StatementBuilder<MailThreadRepresentation, Integer> updateBuilder) throws SQLException {
        Dao<MailThread, String> threadDao = getDao(MailThread.class);
        QueryBuilder<MailThread, String> threadDaoBuilder = threadDao.queryBuilder();
        threadDaoBuilder.where().eq("account", getParams().getAccount());
        updateBuilder.where().in("folder_id", getParams().getFolderIds()).and()
                .in("mail_thread", threadDaoBuilder.selectColumns("id"));
    }

    /**
     * Returns getDao(clazz) typed with an Integer id. Subclasses fetch their DAOs through it.
     */
    protected <T> Dao<T, Integer> getDaoFor(Class<T> clazz) {
        return getDao(clazz);
    }
}
