/*
 * Lists all filters of one account in ascending order of their order index and wraps the list in a
 * response.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Filter;

/**
 * The stored filters of an account, in their order; the response lists them.
 */
public class GetFiltersCommand extends DatabaseCommand2<String, Filter, Integer> {

    public GetFiltersCommand(Context context, String account) {
        super(context, Filter.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> request(Dao<Filter, Integer> dao) throws SQLException {
        // An account with no filters gives an empty list, not a failure; only an SQL error fails,
        // through DatabaseCommand2.
        return new AsyncDbHandler.CommonResponse<>(dao.queryBuilder().orderBy(Filter.COL_NAME_ORDER_INDEX, true)
                .where().eq(Filter.COL_NAME_ACCOUNT, getParams()).query());
    }
}
