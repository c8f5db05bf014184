/*
 * Loads the send-parameter rows shown in notifications: every row whose state is neither EDIT nor
 * SENDING_EXCEPTION_ERROR, newest id first, with only a handful of columns read.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public class SelectSendMessageParamsForNotifications extends DatabaseCommand2<Void, SendMessagePersistParamsImpl, Long> {

    public SelectSendMessageParamsForNotifications(Context context) {
        super(context, SendMessagePersistParamsImpl.class, null);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // Only the eight columns named in getNotificationColumns are filled in; body and
        // attachment fields of the returned entities stay unset, so these objects should not be
        // used where full parameters are needed.
        List<SendMessagePersistParamsImpl> list = dao.queryBuilder().selectColumns(getNotificationColumns()).orderBy("id", false).
                where().notIn("state", SendMessageState.SENDING_EXCEPTION_ERROR, SendMessageState.EDIT).query();
        return new AsyncDbHandler.CommonResponse<>(list);
    }

    private String[] getNotificationColumns() {
        return new String[]{"account", "cc", "bcc", "to", "subject", "generated_param_id", "state", "sending_error_message"};
    }
}
