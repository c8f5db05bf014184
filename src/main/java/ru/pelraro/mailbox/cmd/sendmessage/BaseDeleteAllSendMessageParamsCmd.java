/*
 * Deletes every send-parameter row whose subclass-chosen column equals the command's key, along
 * with the attachment-info and removed-attachment-index rows that point at those rows through
 * send_params_id. request first collects the matching ids, then removes the dependent rows, and
 * then removes the parameter rows themselves. The response carries the count from that last
 * delete.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.AttachPersistInfo;
import ru.pelraro.mailbox.content.RemovedAttachedFileIndex;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public abstract class BaseDeleteAllSendMessageParamsCmd<P> extends DatabaseCommand2<P, SendMessagePersistParamsImpl, Long> {

    public BaseDeleteAllSendMessageParamsCmd(Context context, P key) {
        super(context, SendMessagePersistParamsImpl.class, key);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        Dao<AttachPersistInfo, Long> attachInfoDao = getDao(AttachPersistInfo.class);
        Dao<RemovedAttachedFileIndex, Long> removedAttachIndexDao = getDao(RemovedAttachedFileIndex.class);
        QueryBuilder<SendMessagePersistParamsImpl, Long> query = dao.queryBuilder();
        List<Long> params = new ArrayList<>();
        // Only the id column is read, and the filter compares getKeyColumn() with the key given at
        // construction, so a key that matches two rows yields two ids to delete.
        for (SendMessagePersistParamsImpl p : query.selectColumns("id").where().eq(getKeyColumn(), getParams()).query()) {
            params.add(p.getId());
        }
        // Dependent rows are deleted first so that no attachment info or removed index is left
        // referring to a parameter row that no longer exists.
        deleteInColumn(attachInfoDao, "send_params_id", params);
        deleteInColumn(removedAttachIndexDao, "send_params_id", params);
        return new AsyncDbHandler.CommonResponse<>(dao.deleteIds(params));
    }

    /**
     * Builds one DELETE ... WHERE column IN (ids) on the given table; the wildcard entity type
     * lets the same helper serve both dependent tables.
     */
    private void deleteInColumn(Dao<?, Long> dao, String columnName, List<Long> params) throws SQLException {
        DeleteBuilder<?, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().in(columnName, params);
        deleteBuilder.delete();
    }

    /**
     * Names the parameter-table column that is compared with the key, so each subclass decides
     * which field its key stands for.
     */
    protected abstract String getKeyColumn();
}
