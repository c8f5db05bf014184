/*
 * Deletes all locally stored messages of one folder in one account. The folder id comes from the
 * params' data. It runs on the "DATABASE" executor and responds with the number of deleted rows.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;

public class CleanLocalFolder extends DatabaseCommand2<FolderRequestParams<Long>, MailMessage, Integer> {

    public CleanLocalFolder(Context context, FolderRequestParams<Long> params) {
        super(context, MailMessage.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(Dao<MailMessage, Integer> dao) {
        int result;
        try {
            // Matching rows are loaded first and then deleted as a collection. Both filters are
            // needed so that the same folder id in another account is left alone.
            result = dao.delete(dao.queryBuilder().where()
                    .eq("mFolder", getParams().getData())
                    .and()
                    .eq("account", getParams().getAccount())
                    .query());
        } catch (SQLException e) {
            e.printStackTrace();
            result = 0;
        }
        return new AsyncDbHandler.CommonResponse<>(result);
    }

}
