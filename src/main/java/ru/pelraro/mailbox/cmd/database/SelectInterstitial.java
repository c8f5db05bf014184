/*
 * The WhereFilter writes its location conditions into the WHERE clause with this command as
 * DaoProvider, and only the first matching row is read.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Interstitial;

/**
 * The stored interstitial of one location; the response's item is null when there is none.
 */
public class SelectInterstitial extends DatabaseCommand2<WhereFilter, Interstitial, Long> implements WhereFilter.DaoProvider {

    public SelectInterstitial(Context context, WhereFilter locationFilter) {
        super(context, Interstitial.class, locationFilter);
    }

    @Override
    public AsyncDbHandler.CommonResponse<Interstitial, Long> request(Dao<Interstitial, Long> dao) throws SQLException {
        QueryBuilder<Interstitial, Long> builder = dao.queryBuilder();
        getParams().applyFilter(this, builder.where());
        Interstitial interstitial = builder.queryForFirst();
        // The count is 1 when a row was found and 0 otherwise, so callers can test it instead of
        // the item.
        return new AsyncDbHandler.CommonResponse<>(interstitial, interstitial == null ? 0 : 1);
    }
}
