/*
 * Loads an account's meta-threads whose messages_count is not 0. They are sorted in descending
 * order by the larger of the server and local last message ids. The response wraps the resulting
 * list.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MetaThread;

public class LoadMetaThreadsDbCmd extends DatabaseCommand2<LoadMetaThreadsDbCmd.LoadMetaThreadsParams, MetaThread, Integer> {
    public LoadMetaThreadsDbCmd(Context context, LoadMetaThreadsParams params) {
        super(context, MetaThread.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MetaThread, Integer> request(Dao<MetaThread, Integer> dao) throws SQLException {
        List<MetaThread> metaThreadList = queryMetaThreads(dao);
        return new AsyncDbHandler.CommonResponse<>(metaThreadList);
    }

    private List<MetaThread> queryMetaThreads(Dao<MetaThread, Integer> dao) throws SQLException {
        final String orderByClause = buildOrderByClause();
        QueryBuilder<MetaThread, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.orderByRaw(orderByClause);
        // The ne condition skips meta-threads whose messages_count is 0, the value
        // ClearMetaThreadsDbCmd writes.
        queryBuilder.where().eq("account", getParams().getAccount()).and().ne("messages_count", 0);
        return dao.query(queryBuilder.prepare());
    }

    private String buildOrderByClause() {
        // Sorts by the larger of the two ids. For example, server 120 and local 130 sort as 130,
        // and on a tie the local value is used. Backquotes quote the column names in SQL.
        String result = String.format("CASE WHEN `%1$s` > `%2$s` THEN `%1$s` ELSE `%2$s` END DESC"
                , "server_last_message_id"
                , "local_last_message_id");
        return result;
    }

    /**
     * Equality and hash depend on the account alone, with null handled.
     */
    public static class LoadMetaThreadsParams {
        private final String account;

        public LoadMetaThreadsParams(String account) {
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LoadMetaThreadsParams)) return false;

            LoadMetaThreadsParams that = (LoadMetaThreadsParams) o;

            return account != null ? account.equals(that.account) : that.account == null;

        }

        @Override
        public int hashCode() {
            return account != null ? account.hashCode() : 0;
        }
    }
}
