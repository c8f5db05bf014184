/*
 * Builds one statement on a DAO, lets the caller's WHERE clause replace the builder's own, and
 * hands the builder to a subclass that runs it and wraps the result. Call setDao and setWhere
 * before execute; subclasses reach the DAO through getDao when they create the builder.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Runs one kind of statement (select, delete ...) on a DAO with a WHERE clause given from outside.
 */
public abstract class QueryHelper<T, ID, B extends StatementBuilder<T, ID>> {

    private Dao<T, ID> mDao;
    private Where<T, ID> mWhere;

    public void setDao(Dao<T, ID> dao) {
        mDao = dao;
    }

    public void setWhere(Where<T, ID> where) {
        mWhere = where;
    }

    protected Dao<T, ID> getDao() {
        return mDao;
    }

    public AsyncDbHandler.CommonResponse<T, ID> execute() throws SQLException {
        B builder = createStatementBuilder();
        // A null WHERE leaves the builder unfiltered, so the statement covers the whole table.
        if (mWhere != null) {
            builder.setWhere(mWhere);
        }
        return createResponse(builder);
    }

    protected abstract B createStatementBuilder();

    protected abstract AsyncDbHandler.CommonResponse<T, ID> createResponse(B builder) throws SQLException;
}
