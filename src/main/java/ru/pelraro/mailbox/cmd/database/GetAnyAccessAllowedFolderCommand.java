/*
 * Finds one folder of an account whose access type is ordinary, taking the lowest id at or above
 * the inbox's, and returns it with a count of 0 or 1.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.provider.BaseColumns;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailBoxFolder;

/**
 * Any folder of the account that is not locked, inbox first; the response's item is null when
 * every folder is locked.
 */
public class GetAnyAccessAllowedFolderCommand extends DatabaseCommand2<String, MailBoxFolder, Integer> {

    public GetAnyAccessAllowedFolderCommand(Context context, String account) {
        super(context, MailBoxFolder.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailBoxFolder, Integer> request(Dao<MailBoxFolder, Integer> dao) throws SQLException {
        // Folders with ids below the inbox's are never returned; ordering by _ID ascending makes
        // the inbox the pick whenever it is ordinary.
        MailBoxFolder folder = dao.queryBuilder().orderBy(BaseColumns._ID, true).where()
                .eq(MailBoxFolder.COL_NAME_ACCOUNT, getParams())
                .and().eq(MailBoxFolder.COL_NAME_ACCESS_TYPE, MailBoxFolder.ACCESS_TYPE_ORDINARY)
                .and().ge(BaseColumns._ID, MailBoxFolder.FOLDER_ID_INBOX)
                .queryForFirst();
        return new AsyncDbHandler.CommonResponse<>(folder, folder == null ? 0 : 1);
    }
}
