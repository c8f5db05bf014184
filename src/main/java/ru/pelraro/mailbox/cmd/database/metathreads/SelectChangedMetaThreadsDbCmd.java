/*
 * Returns an account's folders whose mark_time or move_time, picked by ChangeType, is above 0.
 * These are folders stamped by the mark-as-read or clear commands and not yet reset by
 * ClearChangesFlagMetaThreadsDbCmd. The response wraps the full list of folder rows.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

public class SelectChangedMetaThreadsDbCmd extends DatabaseCommand2<SelectChangedMetaThreadsDbCmd.SelectChangedParams, MailBoxFolder, Long> {
    public SelectChangedMetaThreadsDbCmd(Context context, SelectChangedParams params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Long> request(Dao<MailBoxFolder, Long> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Long> queryBuilder = dao.queryBuilder();
        // Strict gt, so both the reset value 0 and negative values are left out.
        queryBuilder.where().eq("account", getParams().getAccount()).and().gt(getParams().getChangeType().getColName(), 0);
        List<MailBoxFolder> folders = queryBuilder.query();
        return new AsyncDbHandler.CommonResponse<>(folders);
    }

    /**
     * Same pairs as ClearChangesFlagMetaThreadsDbCmd.ChangeType, but a distinct type, so one
     * cannot stand in for the other.
     */
    public enum ChangeType {
        MARK("mark_time"),
        MOVE("move_time");

        private final String mColName;

        ChangeType(String colName) {
            this.mColName = colName;
        }

        public String getColName() {
            return mColName;
        }
    }

    /**
     * Holds the account and change type, and both take part in equals and hashCode.
     */
    public static class SelectChangedParams {
        private final String account;
        private final ChangeType changeType;

        public SelectChangedParams(String account, ChangeType changeType) {
            this.account = account;
            this.changeType = changeType;
        }

        public String getAccount() {
            return account;
        }

        public ChangeType getChangeType() {
            return changeType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof SelectChangedParams)) return false;

            SelectChangedParams that = (SelectChangedParams) o;

            // Null-safe: two null accounts count as equal. The change types are compared by
            // identity.
            if (account != null ? !account.equals(that.account) : that.account != null) return false;
            return changeType == that.changeType;

        }

        @Override
        public int hashCode() {
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (changeType != null ? changeType.hashCode() : 0);
            return result;
        }
    }
}
