package ru.pelraro.mailbox.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

/**
 * Query helper set up in a chain: withDao(..).withWhere(..).
 */
public abstract class DatabaseStatementCommand<T, ID, B extends StatementBuilder<T, ID>> extends QueryHelper<T, ID, B> {

    public DatabaseStatementCommand<T, ID, B> withWhere(Where<T, ID> where) {
        setWhere(where);
        return this;
    }

    public DatabaseStatementCommand<T, ID, B> withDao(Dao<T, ID> dao) {
        setDao(dao);
        return this;
    }
}
