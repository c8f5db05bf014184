/*
 * Selects the listed mails of the profile's login, optionally only those whose column still equals
 * a given value, and saves those rows for undo. It then runs one UPDATE that rewrites the changes
 * column with the bitmask expression for the bit. selectMails puts the same conditions on the
 * query and on the update, so the saved rows are exactly the ones updated. The response counts the
 * updated rows.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * Records that the server has taken a local change: clears the given bit of the local-changes mask
 * of the listed mails. The rows are saved for undo first.
 */
public class SetMessagesFlagCommand extends DatabaseCommand2<SetMessagesFlagCommand.FlagParams, MailMessage, Integer> {

    public SetMessagesFlagCommand(Context context, FlagParams params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        QueryBuilder<MailMessage, Integer> rows = dao.queryBuilder();
        selectMails(rows.where());
        // Saving must come before the update so the snapshot holds the rows as they were; in the
        // other order it would save the new state.
        saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        // The new value is an SQL expression over the column itself, so the database computes it
        // row by row.
        update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                BaseThreadsAndMailsDbCmd.bitmaskExpression(MailMessage.COL_NAME_CHANGES, getParams().getBit(), false));
        selectMails(update.where());
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }

    /**
     * The listed mails; with a sent state, only those that still hold it (a mail changed again
     * since keeps its bit for the next sync).
     */
    private void selectMails(Where<MailMessage, Integer> where) throws SQLException {
        // The account and the id list are always required; a null column skips the extra equality.
        String account = getParams().getMailboxContext().getProfile().getLogin();
        where.eq(MailMessage.COL_NAME_ACCOUNT, account).and().in(MailMessage._ID, Arrays.asList(getParams().getIds()));
        // Example: with a column and value given, a listed mail whose column no longer holds that
        // value is neither saved nor updated, so its mask is left as it was.
        if (getParams().getColumn() != null) {
            where.and().eq(getParams().getColumn(), getParams().getValue());
        }
    }

    public static class FlagParams {
        private final MailboxContext mMailboxContext;
        private final int mBit;
        private final String[] mIds;
        private final String mColumn;
        private final Object mValue;

        /**
         * The constructor is private and reached only through the create factories; the
         * three-argument form leaves column and value null.
         */
        private FlagParams(MailboxContext mailboxContext, int bit, String[] ids, String column, Object value) {
            mMailboxContext = mailboxContext;
            mBit = bit;
            mIds = ids;
            mColumn = column;
            mValue = value;
        }

        public static FlagParams create(MailboxContext mailboxContext, int bit, String[] ids) {
            return new FlagParams(mailboxContext, bit, ids, null, null);
        }

        /**
         * For the mails whose column still has the value the server was sent.
         */
        public static FlagParams create(MailboxContext mailboxContext, int bit, String[] ids, String column, Object value) {
            return new FlagParams(mailboxContext, bit, ids, column, value);
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        public int getBit() {
            return mBit;
        }

        public String[] getIds() {
            return mIds;
        }

        public String getColumn() {
            return mColumn;
        }

        public Object getValue() {
            return mValue;
        }
    }
}
