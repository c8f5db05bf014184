/*
 * Loads an account's folders sorted ascending by a column the caller chooses, by overriding the
 * base query's ordering hook; the account filter stays as the base sets it.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;

import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * The stored folders of an account in ascending order of the given column.
 */
public class LoadFolderOrdered extends LoadFolders {

    private final String mOrderColumn;

    public LoadFolderOrdered(Context context, String account, String orderColumn) {
        super(context, account);
        mOrderColumn = orderColumn;
    }

    @Override
    protected void prepareQuery(QueryBuilder<MailBoxFolder, Integer> builder) {
        builder.orderBy(mOrderColumn, true);
    }
}
