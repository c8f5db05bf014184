/*
 * Base for requests against one table. onExecute looks up the DAO of the entity class through
 * MailContentProvider with the stored context, hands it to the subclass's request and returns the
 * response it builds. A failure inside request becomes a failed CommonResponse carrying the
 * exception. A subclass that changes rows calls saveUndo first, and the saved rows are attached to
 * whatever response comes back.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * A database request on the DAO of entity T, run on the "DATABASE" pool. An SQL error becomes a
 * failed response. Rows saved with saveUndo travel with the response as its UndoHolder.
 */
@LogConfig(logLevel = Level.D, logTag = "DatabaseCommand2")
public abstract class DatabaseCommand2<P, T, ID> extends Command<P, AsyncDbHandler.CommonResponse<T, ID>> {

    private static final Log LOG = Log.getLog(DatabaseCommand2.class);

    private final Context mContext;
    private final Class<T> mEntityClass;
    /**
     * Null until the first saveUndo; later calls add to the same holder.
     */
    private UndoHolder mUndoHolder;

    public DatabaseCommand2(Context context, Class<T> entityClass, P params) {
        super(params);
        mContext = context;
        mEntityClass = entityClass;
    }

    public abstract AsyncDbHandler.CommonResponse<T, ID> request(Dao<T, ID> dao) throws SQLException;

    @Override
    protected AsyncDbHandler.CommonResponse<T, ID> onExecute(CommandContext context) {
        AsyncDbHandler.CommonResponse<T, ID> response;
        try {
            @SuppressWarnings("unchecked")
            Dao<T, ID> dao = getDao(mEntityClass);
            response = request(dao);
        } catch (SQLException | RuntimeException e) {
            LOG.e("Database request " + getClass().getSimpleName() + " failed", e);
            response = new AsyncDbHandler.CommonResponse<>(e);
        }
        // Rows saved before a failure still travel with the failed response; a null response from
        // request is returned as it is.
        if (response != null && mUndoHolder != null) {
            response.setUndoHolder(mUndoHolder);
        }
        return response;
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        return context.getSingleCommandExecutor("DATABASE");
    }

    public Context getContext() {
        return mContext;
    }

    protected Class<T> getEntityClass() {
        return mEntityClass;
    }

    /**
     * The DAO of any entity; raw, since callers give it the id type they use.
     */
    @SuppressWarnings("rawtypes")
    public Dao getDao(Class<?> entityClass) {
        return MailContentProvider.getDao(mContext, entityClass);
    }

    /**
     * Keeps the rows the query selects as they are now, so UndoDbCmd can write them back.
     */
    protected <E> void saveUndo(String tableName, Class<E> entityClass, QueryBuilder<E, ?> query) throws SQLException {
        if (mUndoHolder == null) {
            mUndoHolder = new UndoHolder();
        }
        // The query runs now, so call this before changing the rows, or the holder keeps the new
        // state instead of the old.
        mUndoHolder.save(tableName, entityClass, query.query());
    }

    public static boolean statusOK(Object result) {
        // False for null, for any other type and for a failed response.
        return result instanceof AsyncDbHandler.CommonResponse
                && !((AsyncDbHandler.CommonResponse<?, ?>) result).isFailed();
    }
}
