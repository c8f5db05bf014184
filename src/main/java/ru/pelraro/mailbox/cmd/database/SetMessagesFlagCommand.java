package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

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
        String account = getParams().getMailboxContext().getProfile().getLogin();
        QueryBuilder<MailMessage, Integer> rows = dao.queryBuilder();
        rows.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().in(MailMessage._ID, Arrays.asList(getParams().getIds()));
        saveUndo(MailMessage.TABLE_NAME, MailMessage.class, rows);
        UpdateBuilder<MailMessage, Integer> update = dao.updateBuilder();
        update.updateColumnExpression(MailMessage.COL_NAME_CHANGES,
                BaseThreadsAndMailsDbCmd.bitmaskExpression(MailMessage.COL_NAME_CHANGES, getParams().getBit(), false));
        update.where().eq(MailMessage.COL_NAME_ACCOUNT, account).and().in(MailMessage._ID, Arrays.asList(getParams().getIds()));
        return new AsyncDbHandler.CommonResponse<>(update.update());
    }

    public static class FlagParams {
        private final MailboxContext mMailboxContext;
        private final int mBit;
        private final String[] mIds;

        private FlagParams(MailboxContext mailboxContext, int bit, String[] ids) {
            mMailboxContext = mailboxContext;
            mBit = bit;
            mIds = ids;
        }

        public static FlagParams create(MailboxContext mailboxContext, int bit, String[] ids) {
            return new FlagParams(mailboxContext, bit, ids);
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
    }
}
