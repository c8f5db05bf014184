/*
 * Builds a single folder query on the DAO: ordering first through prepareQuery, then the account
 * equality, then extra conditions through appendConditions; every matching row is returned.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * The stored folders of an account; subclasses narrow them with appendConditions and order them
 * with prepareQuery. The response lists them.
 */
public class LoadFolders extends DatabaseCommand2<String, MailBoxFolder, Integer> {

    public LoadFolders(Context context, String account) {
        super(context, MailBoxFolder.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        QueryBuilder<MailBoxFolder, Integer> builder = dao.queryBuilder();
        prepareQuery(builder);
        // The params object is the account name itself; appendConditions receives the Where that
        // already holds the account test, so an override must chain with and() to keep it.
        appendConditions(builder.where().eq(MailBoxFolder.COL_NAME_ACCOUNT, getParams()));
        return new AsyncDbHandler.CommonResponse<>(builder.query());
    }

    /**
     * The default does nothing, so the rows come back in whatever order the database returns.
     */
    protected void prepareQuery(QueryBuilder<MailBoxFolder, Integer> builder) {
    }

    protected Where<MailBoxFolder, Integer> appendConditions(Where<MailBoxFolder, Integer> where) throws SQLException {
        return where;
    }
}
