/*
 * Walks the holder's snapshots, gets a DAO for each snapshot's entity class and writes each saved
 * row back with createOrUpdate. Everything runs in one transaction, so a failure rolls back every
 * row restored before it.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Writes back the rows an undoable operation saved, in one transaction; the response counts the
 * rows restored.
 */
public class UndoDbCmd<T> extends DatabaseCommand2<UndoHolder, T, Object> {

    public UndoDbCmd(Context context, Class<T> entityClass, UndoHolder holder) {
        super(context, entityClass, holder);
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, Object> request(Dao<T, Object> dao) throws SQLException {
        int restored = TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int count = 0;
                for (UndoHolder.Snapshot<?> snapshot : getParams().getSnapshots()) {
                    count += restore(snapshot);
                }
                return count;
            }
        });
        return new AsyncDbHandler.CommonResponse<>(restored);
    }

    /**
     * Generic over E so the snapshot's rows and the DAO share one type.
     */
    private <E> int restore(UndoHolder.Snapshot<E> snapshot) throws SQLException {
        Dao<E, Object> dao = getDao(snapshot.getEntityClass());
        int count = 0;
        for (E row : snapshot.getRows()) {
            // createOrUpdate inserts a row that no longer exists and updates one that does;
            // summing getNumLinesChanged gives the total written.
            count += dao.createOrUpdate(row).getNumLinesChanged();
        }
        return count;
    }
}
