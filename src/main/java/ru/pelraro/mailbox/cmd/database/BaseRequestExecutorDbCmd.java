/*
 * Database command skeleton that hands the query to a QueryHelper. request first binds the helper
 * to the given DAO and to a where clause built by the subclass, then lets the helper run and
 * produce the response.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;

public abstract class BaseRequestExecutorDbCmd<P,T,ID, B extends StatementBuilder<T, ID>> extends DatabaseCommand2<P,T,ID> {

    private final QueryHelper<T, ID, B> queryHelper;

    public BaseRequestExecutorDbCmd(Context context, Class<T> entityClass, P params, QueryHelper<T, ID, B> queryHelper) {
        super(context, entityClass, params);
        this.queryHelper = queryHelper;
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, ID> request(Dao<T, ID> dao) throws SQLException {
        prepare(dao);
        return queryHelper.execute();
    }

    /**
     * Runs before every execute. The DAO is set on the helper before buildWhere is called, and
     * overrides should keep that order.
     */
    protected void prepare(Dao<T, ID> dao) throws SQLException {
        queryHelper.setDao(dao);
        queryHelper.setWhere(buildWhere());
    }

    /**
     * Called on every request, from prepare.
     */
    protected abstract Where<T, ID> buildWhere() throws SQLException;
}
