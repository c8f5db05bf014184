/*
 * Implementations push conditions onto the given Where; the raw Where and raw Dao let one filter
 * serve any entity type.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition a query adds to its WHERE clause; subqueries reach other tables through the
 * provider.
 */
public interface WhereFilter {

    void applyFilter(DaoProvider provider, Where where) throws SQLException;

    interface DaoProvider {
        @SuppressWarnings("rawtypes")
        Dao getDao(Class<?> entityClass);
    }
}
