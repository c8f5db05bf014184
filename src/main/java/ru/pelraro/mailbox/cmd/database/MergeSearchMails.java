/*
 * Merges a chunk of search results into the database, then builds the list to return, preferring
 * stored copies. It runs on the single executor named DATABASE and uses SearchMailsDelegate for
 * the merge. For each result it looks up a stored message with the same id and account. A stored
 * message found this way takes the incoming author and is returned in place of the incoming
 * object. The result pairs that list, kept in input order, with the base merge's hasMore flag.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "MergeSearchMails", logLevel = Level.I)
public class MergeSearchMails extends MergeChunkToDb<MergeChunkToDb.ChunkParams<MailMessage>, MailMessage, Integer> {

    public MergeSearchMails(Context ctx, ChunkParams<MailMessage> params) {
        super(ctx, MailMessage.class, params);
    }

    private static final Log log = Log.getLog(MergeSearchMails.class);

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // Runs this command on the single executor registered under DATABASE.
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<MailMessage> createMergerDelegate(Dao<MailMessage, Integer> dao) {
        return new SearchMailsDelegate(dao);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) {
        AsyncDbHandler.CommonResponse<MailMessage, Integer> defaultResponse = super.request(dao);
        boolean hasMore = (Boolean) defaultResponse.getObj();
        List<MailMessage> messages = getParams().getItems();
        List<MailMessage> mergedMessages = new ArrayList<>();

        // One query runs per message after the merge. A message missing from the database, or
        // whose lookup fails, is returned as received.
        for (MailMessage mailItem : messages) {
            MailMessage oldMessage = findMessage(mailItem.getId(), mailItem.getAccountName());
            boolean isWasInDb = oldMessage != null;
            if (isWasInDb) {
                log.d("MailMessage found in DB, id = " + mailItem.getId() + ", account = " + mailItem.getAccountName());
                // Only the author is taken from the incoming message; every other field keeps its
                // stored value.
                oldMessage.setAuthor(mailItem.getAuthor());
                mergedMessages.add(oldMessage);
            } else {
                mergedMessages.add(mailItem);
            }
        }

        return new AsyncDbHandler.CommonResponse<>(new SearchResult(hasMore, mergedMessages));
    }

    /**
     * Returns null both when no row matches and when the query throws, because the exception is
     * only logged.
     */
    private MailMessage findMessage(String id, String accountName) {
        MailMessage message = null;
        Dao<MailMessage, Integer> dao = getDao(MailMessage.class);
        QueryBuilder<MailMessage, Integer> builder = dao.queryBuilder();

        try {
            message = builder.where()
                    .eq("_id", id)
                    .and()
                    .eq("account", accountName)
                    .queryForFirst();
        } catch (SQLException e) {
            log.e("SQLException", e);
        }

        return message;
    }

    /**
     * Pairs the hasMore flag with the merged messages.
     */
    public static class SearchResult {
        private final boolean hasMore;
        private final List<MailMessage> messages;

        public SearchResult(boolean hasMore, List<MailMessage> messages) {
            this.hasMore = hasMore;
            this.messages = messages;
        }
    }
}
