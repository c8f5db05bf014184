/*
 * Finds which sender addresses of a new or edited filter are already used by another filter of the
 * same account. request loads all filters of the account. For each "from" value it looks for a
 * filter with a from-condition of equal value, ignoring the filter being edited when filterId is
 * set. The matching senders are returned as a list inside the response, and the command runs on
 * the single "DATABASE" executor.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ru.pelraro.fragments.mailbox.FilterParameters;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.Filter;
import ru.pelraro.mailbox.content.FilterCondition;

public class CheckFilterExisting extends DatabaseCommand2<CheckFilterExisting.FilterCheckParams, Filter, Integer> {

    public static class FilterCheckParams {
        private final FilterParameters filterParameters;
        private final String account;
        /**
         * Null when a new filter is being created. Otherwise it is the id of the filter being
         * edited, which is excluded from matches so a filter never conflicts with itself.
         */
        @Nullable
        private final String filterId;

        public FilterCheckParams(String account, FilterParameters filterParameters, @Nullable String filterId) {
            this.filterParameters = filterParameters;
            this.account = account;
            this.filterId = filterId;
        }
    }

    public CheckFilterExisting(Context context, FilterCheckParams params) {
        super(context, Filter.class, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
        return commandContext.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<Filter, Integer> request(Dao<Filter, Integer> dao) throws SQLException {
        List<String> existingFiltersFromList = new ArrayList<>();
        List<Filter> accountFilters = dao.queryBuilder()
                .where()
                .eq("account", getParams().account)
                .query();

        // The break adds each sender at most once per occurrence, in the order of getFroms. A
        // sender repeated in the input is checked, and possibly added, again.
        for (String from : getParams().filterParameters.getFroms()) {
            for (Filter accountFilter : accountFilters) {
                if (matchesFilter(from, accountFilter)) {
                    existingFiltersFromList.add(from);
                    break;
                }
            }
        }
        // Casting to Object makes Java choose a constructor overload whose parameter accepts a
        // plain Object, which carries the list as the response payload.
        return new AsyncDbHandler.CommonResponse<>((Object) existingFiltersFromList);
    }

    private boolean matchesFilter(String from, Filter filter) {
        List<FilterCondition> conditions = filter.getFrom();
        for (FilterCondition condition : conditions) {
            if (condition.isFrom() && from.equals(condition.getValue())) {
                if (getParams().filterId == null) {
                    return true;
                } else if (!getParams().filterId.equals(filter.getId())){
                    return true;
                }
            }
        }

        return false;
    }

}
