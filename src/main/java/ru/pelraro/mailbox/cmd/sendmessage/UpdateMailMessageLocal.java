/*
 * Sets one boolean column to true for one stored mail in two tables, the message list and the
 * message content. In both tables the row is matched by the id and account from the params.
 * Subclasses only choose which column of each table is set. request runs the two updates one after
 * the other and returns their combined row count in a CommonResponse.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;
import android.provider.BaseColumns;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;

/**
 * Marks the stored mail with the given id (the params' data) of the account as answered in some
 * way: its content's flag column and its list row's action column are set. The response counts the
 * rows changed.
 */
public abstract class UpdateMailMessageLocal extends DatabaseCommand2<FolderRequestParams<String>, MailMessage, String> {

    public UpdateMailMessageLocal(Context context, FolderRequestParams<String> params) {
        super(context, MailMessage.class, params);
    }

    /**
     * Column of the mail's content that records the action.
     */
    abstract String getFlagColumn();

    /**
     * Column of the mail's list row that records the action.
     */
    abstract String getActionColumn();

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> request(Dao<MailMessage, String> dao) throws SQLException {
        String id = getParams().getData();
        String account = getParams().getAccount();
        // Both updates match on id and account together, so a row with this id under another
        // account is not changed.
        UpdateBuilder<MailMessage, String> message = dao.updateBuilder();
        message.updateColumnValue(getActionColumn(), true);
        message.where().eq(BaseColumns._ID, id).and().eq(MailMessage.COL_NAME_ACCOUNT, account);
        int count = message.update();
        @SuppressWarnings("unchecked")
        Dao<MailMessageContent, Integer> contentDao = getDao(MailMessageContent.class);
        UpdateBuilder<MailMessageContent, Integer> content = contentDao.updateBuilder();
        content.updateColumnValue(getFlagColumn(), true);
        content.where().eq(BaseColumns._ID, id).and().eq(MailMessageContent.COL_NAME_ACCOUNT, account);
        // The count is the sum of both updates: 2 when the list row and the content row both
        // match, 1 when only one of them exists, and 0 when the mail is not stored.
        count += content.update();
        return new AsyncDbHandler.CommonResponse<>(count);
    }
}
