/*
 * Wipes the mail content tables through the content provider's SQLite helper rather than through
 * the DAO it is given. Params are Void, and the command runs on the "DATABASE" executor.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SqliteHelper;

public class ClearMailContentCmd extends DatabaseCommand2<Void, MailboxProfile, Integer>{

    public ClearMailContentCmd(Context context, Void args) {
        super(context, MailboxProfile.class, args);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, Integer> request(Dao<MailboxProfile, Integer> dao) throws SQLException {
        // The helper is looked up by authority string and cast to SqliteHelper. A helper of
        // another type would throw ClassCastException here.
        SqliteHelper dataBaseHelper = (SqliteHelper) MailContentProvider.getDataBaseHelper(getContext(), "com.my.mailbox.content");
        dataBaseHelper.clearTables();
        // Always responds 1 once clearTables returns. This is not a count of rows or tables.
        return new AsyncDbHandler.CommonResponse<>(1);
    }
}
