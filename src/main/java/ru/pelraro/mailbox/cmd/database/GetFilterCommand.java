/*
 * Looks up one filter by its id column within an account and wraps it in a response whose count is
 * 1 when found and 0 when not.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.cmd.server.FolderRequestParams;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Filter;

/**
 * One stored filter of an account, by its server id; the response's item is null when it is not
 * stored.
 */
public class GetFilterCommand extends DatabaseCommand2<FolderRequestParams<String>, Filter, Integer> {

    public GetFilterCommand(Context context, FolderRequestParams<String> params) {
        super(context, Filter.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> request(Dao<Filter, Integer> dao) throws SQLException {
        // Matching the account as well keeps out a filter with the same id in another account.
        Filter filter = dao.queryBuilder().where().eq(Filter.COL_NAME_ID, getParams().getData())
                .and().eq(Filter.COL_NAME_ACCOUNT, getParams().getAccount()).queryForFirst();
        return new AsyncDbHandler.CommonResponse<>(filter, filter == null ? 0 : 1);
    }
}
