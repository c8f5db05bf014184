/*
 * Deletes a single send-parameter row, given by its id, and cleans up what refers to it.
 * Attachment-info rows and removed-attachment-index rows that hold that id in send_params_id are
 * deleted. Money attachments keep their rows and only have their send_mail_persist_params link set
 * to null. These three steps run before the parent row is removed, and the response carries the
 * count from deleteById, which is 0 when no row had the id.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachMoney;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.RemovedAttachedFileIndex;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public class DeleteSendMessageParamsCmd extends DatabaseCommand2<Long, SendMessagePersistParamsImpl, Long> {

    public DeleteSendMessageParamsCmd(Context context, Long params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // Dependents are handled first so that none of them still points at the row deleted at the
        // end.
        deleteAttachPersistInfos();
        deleteRemovedAttachIndexes();
        clearAttachMoneyLinks();
        return new AsyncDbHandler.CommonResponse<>(dao.deleteById(getParams()));
    }

    /**
     * Unlike the other dependents, money attachments are detached rather than deleted, so they
     * outlive the parameters they were linked to.
     */
    private void clearAttachMoneyLinks() throws SQLException {
        Dao<AttachMoney, Long> attachMoneyDao = getDao(AttachMoney.class);
        UpdateBuilder<AttachMoney, Long> updateBuilder = attachMoneyDao.updateBuilder();
        updateBuilder.where().eq("send_mail_persist_params", getParams());
        updateBuilder.updateColumnValue("send_mail_persist_params", null);
        updateBuilder.update();
    }

    private void deleteAttachPersistInfos() throws SQLException {
        Dao<AttachPersistInfo, Long> attachInfoDao = getDao(AttachPersistInfo.class);
        DeleteBuilder<AttachPersistInfo, Long> deleteBuilder = attachInfoDao.deleteBuilder();
        deleteBuilder.where().eq("send_params_id", getParams());
        deleteBuilder.delete();
    }

    private void deleteRemovedAttachIndexes() throws SQLException {
        Dao<RemovedAttachedFileIndex, Long> indexDao = getDao(RemovedAttachedFileIndex.class);
        DeleteBuilder<RemovedAttachedFileIndex, Long> deleteBuilder = indexDao.deleteBuilder();
        deleteBuilder.where().eq("send_params_id", getParams());
        deleteBuilder.delete();
    }
}
