/*
 * Runs a select through the DAO's query builder and answers with every row the built statement
 * matches; select is the public entry point and simply runs the base class's execute.
 */
package ru.pelraro.mailbox.cmd;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.database.DatabaseStatementCommand;
import ru.pelraro.mailbox.content.AsyncDbHandler;

/**
 * Selects the rows its WHERE clause matches; the response holds them as its list.
 */
public class SelectQuery<T, ID> extends DatabaseStatementCommand<T, ID, QueryBuilder<T, ID>> {

    public AsyncDbHandler.CommonResponse<T, ID> select() throws SQLException {
        return execute();
    }

    @Override
    protected QueryBuilder<T, ID> createStatementBuilder() {
        return getDao().queryBuilder();
    }

    @Override
    protected AsyncDbHandler.CommonResponse<T, ID> createResponse(QueryBuilder<T, ID> builder) throws SQLException {
        // query() runs the built select, so the response's list holds every matching row and is
        // empty when nothing matches.
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }
}
