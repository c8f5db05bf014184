/*
 * Loads one send-parameter row by its id through loadWhere, including the body columns.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public class SelectSendMessagePersistParamsById extends LoadSendMessagePersistParamsCmd<Long> {

    public SelectSendMessagePersistParamsById(Context context, Long id) {
        super(context, id);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // The loaded result goes into the response as it is; finding no match is not treated as an
        // error here.
        SendMessagePersistParamsImpl persistParams = loadWhere(dao, dao.queryBuilder().where().eq("id", getParams()));
        return new AsyncDbHandler.CommonResponse<>(persistParams);
    }
}
