/*
 * Removes all push filter entries of the account passed as params, and resets a shared preference
 * flag. The response carries the number of deleted rows.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;
import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.pushfilters.PushFilterEntity;

public class CleanPushFolderFiltersInfo extends DatabaseCommand2<String, PushFilterEntity, Integer> {

    public CleanPushFolderFiltersInfo(Context context, String account) {
        super(context, PushFilterEntity.class, account);
    }

    @Override
    public AsyncDbHandler.CommonResponse<PushFilterEntity, Integer> request(Dao<PushFilterEntity, Integer> dao) throws SQLException {
        // The preference is written, with asynchronous apply, before the delete runs. The flag is
        // therefore false even if the delete then throws.
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit()
                .putBoolean("push_filtration_folder_screen", false)
                .apply();
        DeleteBuilder<PushFilterEntity, Integer> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("account", getParams());
        int deleted = deleteBuilder.delete();
        return new AsyncDbHandler.CommonResponse<>(deleted);
    }
}
