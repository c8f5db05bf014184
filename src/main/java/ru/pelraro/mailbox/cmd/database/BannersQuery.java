/*
 * Builds one WHERE clause for banner content. The location filter comes first, then every
 * WhereFilter, then every Specification, each joined to the one before with AND, whatever order
 * they were added in.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conditions banner content is selected by: its location, then each added filter and
 * specification, all joined with AND.
 */
public class BannersQuery {

    private final WhereFilter mLocationFilter;
    private final List<WhereFilter> mFilters = new ArrayList<>();
    private final List<Specification> mSpecifications = new ArrayList<>();

    public BannersQuery(WhereFilter locationFilter) {
        mLocationFilter = locationFilter;
    }

    public void addFilter(WhereFilter filter) {
        mFilters.add(filter);
    }

    /**
     * This overload keeps a Specification in its own list, which is applied after all
     * WhereFilters.
     */
    public void addFilter(Specification specification) {
        mSpecifications.add(specification);
    }

    @SuppressWarnings("rawtypes")
    void applyTo(Specification.DaoProvider provider, Where where) throws SQLException {
        mLocationFilter.applyFilter(provider, where);
        for (WhereFilter filter : mFilters) {
            where.and();
            filter.applyFilter(provider, where);
        }
        for (Specification specification : mSpecifications) {
            where.and();
            specification.applyTo(provider, where);
        }
    }
}
