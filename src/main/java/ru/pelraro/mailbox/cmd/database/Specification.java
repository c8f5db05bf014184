/*
 * Lets a query object write its conditions into a WHERE clause; the DaoProvider supplies DAOs for
 * subqueries on other tables.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A rule the selected rows must satisfy, added to a query's WHERE clause.
 */
public interface Specification {

    void applyTo(DaoProvider daoProvider, Where where) throws SQLException;

    interface DaoProvider extends WhereFilter.DaoProvider {
    }
}
