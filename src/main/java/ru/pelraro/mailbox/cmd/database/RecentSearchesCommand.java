/*
 * Stores a given search after removing any stored entry with the same text and type. It then reads
 * all entries newest first and trims the list to the cap, deleting the rows beyond it. Without a
 * search it only reads and trims.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.RecentMailboxSearch;

/**
 * Remembers a search, when given one, and reads the remembered searches, newest first. A search
 * made again replaces its older entry; only the newest MAX_RECENT_SEARCHES_COUNT are kept.
 */
public class RecentSearchesCommand extends DatabaseCommand2<RecentMailboxSearch, RecentMailboxSearch, Long> {

    public RecentSearchesCommand(Context context, @Nullable RecentMailboxSearch search) {
        super(context, RecentMailboxSearch.class, search);
    }

    @Override
    public AsyncDbHandler.CommonResponse<RecentMailboxSearch, Long> request(Dao<RecentMailboxSearch, Long> dao) throws SQLException {
        RecentMailboxSearch search = getParams();
        if (search != null) {
            DeleteBuilder<RecentMailboxSearch, Long> older = dao.deleteBuilder();
            // The text is bound as an argument, so text with quotes needs no escaping.
            older.where().eq(RecentMailboxSearch.COLUMN_NAME_SEARCH_TEXT, new SelectArg(search.getSearchText()))
                    .and().eq(RecentMailboxSearch.COLUMN_NAME_SEARCH_TYPE, search.getSearchType());
            // Deleting before create keeps a single row for each text and type.
            older.delete();
            dao.create(search);
        }
        List<RecentMailboxSearch> searches = dao.queryBuilder()
                .orderBy(RecentMailboxSearch.COLUMN_NAME_SEARCH_DATE, false).query();
        // Example: with a cap of 10 and 12 rows, the rows at indexes 10 and 11, the two oldest,
        // are deleted and the first 10 are returned.
        if (searches.size() > RecentMailboxSearch.MAX_RECENT_SEARCHES_COUNT) {
            dao.delete(searches.subList(RecentMailboxSearch.MAX_RECENT_SEARCHES_COUNT, searches.size()));
            // subList is a view over the query result; copying it gives the response a list of its
            // own.
            searches = new ArrayList<>(searches.subList(0, RecentMailboxSearch.MAX_RECENT_SEARCHES_COUNT));
        }
        return new AsyncDbHandler.CommonResponse<>(searches);
    }
}
