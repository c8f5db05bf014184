/*
 * Lets the BannersQuery write its conditions into the WHERE clause, passing this command as the
 * DaoProvider for subqueries, then runs the query and passes the rows through the filter.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;

/**
 * Selects the stored banner content the query matches, then narrows it with the in-memory filter;
 * the response lists what is left.
 */
public class SelectBannersContent extends DatabaseCommand2<BannersQuery, BannersContent, Integer> implements Specification.DaoProvider {

    private final BannersFilter<BannersContent> mFilter;

    public SelectBannersContent(Context context, BannersQuery query) {
        // Without an explicit filter, a ClassFilter for BannersContent is used.
        this(context, query, new ClassFilter<>(BannersContent.class));
    }

    public SelectBannersContent(Context context, BannersQuery query, BannersFilter<BannersContent> filter) {
        super(context, BannersContent.class, query);
        mFilter = filter;
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> request(Dao<BannersContent, Integer> dao) throws SQLException {
        QueryBuilder<BannersContent, Integer> builder = dao.queryBuilder();
        getParams().applyTo(this, builder.where());
        // The filter's output is copied into a new ArrayList for the response.
        return new AsyncDbHandler.CommonResponse<>(new ArrayList<>(mFilter.filterCollection(builder.query())));
    }
}
