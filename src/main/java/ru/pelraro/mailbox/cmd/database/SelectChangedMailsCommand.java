/*
 * Reads the mails of the profile's login whose changes column has one bit set, using a raw SQL
 * condition built from the bit number that Params carries with the mailbox context.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;

/**
 * The mails of an account whose local-changes mask has the given bit set, that is the local
 * changes of that kind not yet sent to the server; the response lists them.
 */
public class SelectChangedMailsCommand extends DatabaseCommand2<SelectChangedMailsCommand.Params, MailMessage, Integer> {

    public SelectChangedMailsCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) throws SQLException {
        // Example: bit 2 gives mask 4, and the raw clause reads the changes column "& 4 != 0".
        // SQL's & binds tighter than !=, so any value with that bit set matches. Bits 0 to 30 give
        // a positive single-bit mask.
        int mask = 1 << getParams().getBit();
        return new AsyncDbHandler.CommonResponse<>(dao.queryBuilder().where()
                .eq(MailMessage.COL_NAME_ACCOUNT, getParams().getMailboxContext().getProfile().getLogin())
                .and().raw(MailMessage.COL_NAME_CHANGES + " & " + mask + " != 0")
                .query());
    }

    /**
     * Pairs the mailbox context, whose profile login picks the account, with the bit index.
     */
    public static class Params {
        private final MailboxContext mMailboxContext;
        private final int mBit;

        public Params(MailboxContext mailboxContext, int bit) {
            mMailboxContext = mailboxContext;
            mBit = bit;
        }

        public MailboxContext getMailboxContext() {
            return mMailboxContext;
        }

        public int getBit() {
            return mBit;
        }
    }
}
