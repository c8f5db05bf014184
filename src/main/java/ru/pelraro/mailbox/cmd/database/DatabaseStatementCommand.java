/*
 * Adds chainable withDao and withWhere setters to QueryHelper and routes the plain setters through
 * them, so each value reaches QueryHelper by one path.
 */
package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

/**
 * Query helper set up in a chain: withDao(..).withWhere(..). Setting the dao or the where goes
 * through the chain methods, so a subclass that overrides them sees both forms.
 */
public abstract class DatabaseStatementCommand<T, ID, B extends StatementBuilder<T, ID>> extends QueryHelper<T, ID, B> {

    public DatabaseStatementCommand<T, ID, B> withWhere(Where<T, ID> where) {
        super.setWhere(where);
        return this;
    }

    public DatabaseStatementCommand<T, ID, B> withDao(Dao<T, ID> dao) {
        super.setDao(dao);
        return this;
    }

    @Override
    public void setWhere(Where<T, ID> where) {
        // withWhere must keep calling super.setWhere, since calling setWhere there would recurse
        // without end; the same holds for withDao.
        withWhere(where);
    }

    @Override
    public void setDao(Dao<T, ID> dao) {
        withDao(dao);
    }
}
