/*
 * Resets the listed folders of an account at the meta-thread level without changing messages. It
 * zeroes three meta-thread counters and writes each folder's move_time from the snapshot dates. It
 * then collects, per folder, the ids of the account's mail threads that have a representation in
 * that folder. The response wraps that folder-to-thread-ids map instead of a row count.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;

public class ClearMetaThreadsWithThreadsDbCmd extends DatabaseCommand2<ThreadSnapshot, MailThreadRepresentation, Integer> {
    public ClearMetaThreadsWithThreadsDbCmd(Context context, ThreadSnapshot params) {
        super(context, MailThreadRepresentation.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        // Picks the executor registered as "DATABASE" in the command context instead of the
        // inherited choice.
        return commandContext.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> request(Dao<MailThreadRepresentation, Integer> dao) throws SQLException {
        resetMetaThreadCounters();
        updateFolderMoveTimes();
        // Keyed by folder id, so a folder listed twice is queried twice and its later list
        // replaces the earlier one.
        final Map<Long, List<String>> threadsCache = new HashMap<>();
        for (Long folderId : getParams().getFolderIds()) {
            List<String> threadIds = getMailThreadIds(folderId);
            threadsCache.put(folderId, threadIds);
        }
        return new AsyncDbHandler.CommonResponse<>(threadsCache);
    }

    private void resetMetaThreadCounters() throws SQLException {
        Dao<MetaThread, Integer> metaDao = getDao(MetaThread.class);
        UpdateBuilder<MetaThread, Integer> metaBuilder = metaDao.updateBuilder();
        metaBuilder.where().eq("account", getParams().getAccount()).and()
                .in("folder_id", getParams().getFolderIds());
        metaBuilder.updateColumnValue("unread_count", 0);
        metaBuilder.updateColumnValue("new_emails_count", 0);
        // Also zeroes messages_count, which the base class leaves to the subclass hook.
        metaBuilder.updateColumnValue("messages_count", 0);
        metaBuilder.update();
    }

    private void updateFolderMoveTimes() throws SQLException {
        Dao<MailBoxFolder, Long> folderDao = getDao(MailBoxFolder.class);
        // getDates() is read at the same index, so it needs at least as many entries as
        // getFolderIds().
        for (int i = 0; i < getParams().getFolderIds().size(); ++i) {
            UpdateBuilder<MailBoxFolder, Long> folderUpdateBuilder = folderDao.updateBuilder();
            folderUpdateBuilder.where().eq("account", getParams().getAccount()).and()
                    .eq("_id", getParams().getFolderIds().get(i));
            folderUpdateBuilder.updateColumnValue("move_time", getParams().getDates().get(i));
            folderUpdateBuilder.update();
        }
    }

    private List<String> getMailThreadIds(long folderId) throws SQLException {
        // Adds one entry per matching representation row, so a thread id repeats if it has several
        // representations in the folder.
        QueryBuilder<MailThreadRepresentation, Integer> queryBuilder = queryThreadsInFolder(folderId);
        CloseableIterator<MailThreadRepresentation> iterator = queryBuilder.iterator();
        List<String> result = new ArrayList<>();
        while (iterator.hasNext()) {
            MailThreadRepresentation element = iterator.next();
            result.add(element.getMailThreadId());
        }
        return result;
    }

    private QueryBuilder<MailThreadRepresentation, Integer> queryThreadsInFolder(long folderId) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> queryBuilder = getDao(MailThreadRepresentation.class).queryBuilder();
        // The folder filter is on the representation. The account restriction comes only from the
        // subquery on MailThread ids.
        queryBuilder.where().eq("folder_id", folderId).and()
                .in("mail_thread", queryAccountThreads().selectColumns("id"));
        return queryBuilder;
    }

    /**
     * Returns the builder without running it, so the caller can embed it as a subquery after
     * choosing the id column.
     */
    protected QueryBuilder<MailThread, String> queryAccountThreads() throws SQLException {
        final Dao<MailThread, String> mailThreadDao = getDao(MailThread.class);
        final QueryBuilder<MailThread, String> queryBuilder = mailThreadDao.queryBuilder();
        queryBuilder.where().eq("account", getParams().getAccount());
        return queryBuilder;
    }
}
