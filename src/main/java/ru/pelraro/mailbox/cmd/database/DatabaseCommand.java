/*
 * Base for commands that act on the mail database as a whole rather than through one DAO. It fixes
 * only where the work runs: every subclass goes to the executor the context gives for the name
 * DATABASE, the name DatabaseCommand2 also uses. DatabaseCommandParams bundles the database helper
 * with the transfer a subclass is to run.
 */
package ru.pelraro.mailbox.cmd.database;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.SqliteHelper;
import ru.pelraro.mailbox.content.update.Transfer;
import ru.pelraro.mailbox.content.update.TransferResult;

/**
 * Work on the mail database as a whole (not on one table), run on the "DATABASE" pool.
 */
public abstract class DatabaseCommand<P, R> extends Command<P, R> {

    public DatabaseCommand(P params) {
        super(params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    /**
     * The database's helper and the transfer that copies its tables.
     */
    public static class DatabaseCommandParams {
        private final SqliteHelper mSqliteHelper;
        /**
         * Its type parameters say the transfer works on a SqliteHelper and yields a
         * TransferResult.
         */
        private final Transfer<TransferResult, SqliteHelper> mTransfer;

        public DatabaseCommandParams(SqliteHelper sqliteHelper, Transfer<TransferResult, SqliteHelper> transfer) {
            mSqliteHelper = sqliteHelper;
            mTransfer = transfer;
        }

        public SqliteHelper getSqliteHelper() {
            return mSqliteHelper;
        }

        public Transfer<TransferResult, SqliteHelper> getTransfer() {
            return mTransfer;
        }
    }
}
