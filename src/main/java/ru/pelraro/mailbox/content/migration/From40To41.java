/*
 * Stores true under tutorial_edit_menu_key in the default SharedPreferences, overwriting any
 * existing value, and leaves the database as it is. The write uses apply, so it reaches memory at
 * once and disk asynchronously. The finally block logs completion even if the write throws.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From40To41")
public class From40To41 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From40To41.class);

    public From40To41(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            LOG.v("start");
            final String key = "tutorial_edit_menu_key";
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(key, true).apply();
            LOG.v("end");
        } finally {
            LOG.i("finish migration from 40 to 41");
        }
    }
}
