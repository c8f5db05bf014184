/*
 * Sets one change-time column back to 0 on the given folders of an account. ChangeType picks the
 * column: MARK means mark_time and MOVE means move_time, the columns the mass operations stamp.
 * SelectChangedMetaThreadsDbCmd reports a folder only while that column is above 0, so clearing it
 * takes the folder out of that query's result. The response carries the number of folder rows
 * updated.
 */
package ru.pelraro.mailbox.cmd.database.metathreads;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

public class ClearChangesFlagMetaThreadsDbCmd extends DatabaseCommand2<ClearChangesFlagMetaThreadsDbCmd.ClearChangesFlagParams, MailBoxFolder, Integer> {

    public ClearChangesFlagMetaThreadsDbCmd(Context context, ClearChangesFlagParams params) {
        super(context, MailBoxFolder.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        ChangeType changeType = getParams().getChangeType();
        UpdateBuilder<MailBoxFolder, Integer> updateBuilder = dao.updateBuilder();
        // Both conditions must hold, so an id that belongs to another account is left alone. Ids
        // that match no row add nothing to the count.
        updateBuilder.where().eq("account", getParams().getAccount()).and().in("_id", getParams().getIds());
        // The column name comes from the enum and is not free text from the caller.
        updateBuilder.updateColumnValue(changeType.getColName(), 0);
        int result = updateBuilder.update();
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * Holds the three inputs. The ids list is kept by reference, so later changes the caller makes
     * to it show through.
     */
    public static class ClearChangesFlagParams {
        private final String account;
        private final List<Long> ids;
        private final ChangeType changeType;

        public ClearChangesFlagParams(String account, List<Long> ids, ChangeType changeType) {
            this.account = account;
            this.ids = ids;
            this.changeType = changeType;
        }

        public String getAccount() {
            return account;
        }

        public ChangeType getChangeType() {
            return changeType;
        }

        public List<Long> getIds() {
            return ids;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ClearChangesFlagParams)) return false;

            ClearChangesFlagParams that = (ClearChangesFlagParams) o;

            // Null-safe: two null accounts count as equal.
            if (account != null ? !account.equals(that.account) : that.account != null) return false;
            if (ids != null ? !ids.equals(that.ids) : that.ids != null) return false;
            return changeType == that.changeType;

        }

        @Override
        public int hashCode() {
            // Combines the fields with multiplier 31, and a null field adds 0. Equal params
            // therefore give equal hashes, as equals requires.
            int result = account != null ? account.hashCode() : 0;
            result = 31 * result + (ids != null ? ids.hashCode() : 0);
            result = 31 * result + (changeType != null ? changeType.hashCode() : 0);
            return result;
        }
    }

    /**
     * Same constant and column pairs as SelectChangedMetaThreadsDbCmd.ChangeType, but a separate
     * type, so one cannot be passed where the other is expected.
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
}
