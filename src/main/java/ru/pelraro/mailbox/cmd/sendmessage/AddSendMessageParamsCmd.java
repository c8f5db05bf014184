/*
 * Writes an outgoing message with its attachment infos, removed-attachment indexes and money
 * attachments. Any earlier stored version is deleted first when its id is given. The message is
 * created before its dependents so they can refer to it.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.RemovedAttachedFileIndex;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

/**
 * Stores a message to send with its attachment rows; when it replaces an earlier stored row, that
 * row and its dependents are deleted first.
 */
public class AddSendMessageParamsCmd extends DatabaseCommand2<SendMessagePersistParamsImpl, SendMessagePersistParamsImpl, Long> {

    /**
     * The id of a previously stored message that this one replaces. Null means a plain insert.
     */
    private final Long mReplacedId;

    public AddSendMessageParamsCmd(Context context, SendMessagePersistParamsImpl params, Long replacedId) {
        super(context, SendMessagePersistParamsImpl.class, params);
        mReplacedId = replacedId;
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        if (mReplacedId != null) {
            // The delete command's request runs directly on this DAO within this call, so the old
            // row is gone before the new one is written.
            new DeleteSendMessageParamsCmd(getContext(), mReplacedId).request(dao);
        }
        SendMessagePersistParamsImpl params = getParams();
        // Created first so the message has its generated id before the rows that point to it are
        // written.
        dao.create(params);
        Dao<AttachPersistInfo, Long> infoDao = getDao(AttachPersistInfo.class);
        for (AttachPersistInfo info : params.getAttachInfos()) {
            // Each info is linked to the just-created message before its own insert, so its
            // reference carries that id.
            info.setSendMessagePersistParams(params);
            infoDao.create(info);
        }
        Dao<RemovedAttachedFileIndex, Long> indexDao = getDao(RemovedAttachedFileIndex.class);
        for (RemovedAttachedFileIndex index : params.getRemovedAttachedFileIndexes()) {
            index.setSendMessagePersistParams(params);
            indexDao.create(index);
        }
        Dao<AttachMoney, Long> moneyDao = getDao(AttachMoney.class);
        for (AttachMoney money : params.getMoneyAttaches()) {
            // createOrUpdate is used here, so a money attachment that already has a row is updated
            // instead of inserted again. Unlike the other rows, no link to the message is set
            // here.
            moneyDao.createOrUpdate(money);
        }
        // Returns the stored message and a count of 1.
        return new AsyncDbHandler.CommonResponse<>(params, 1);
    }
}
