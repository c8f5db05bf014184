/*
 * Adds two nullable INTEGER columns, `threads_count` and `unread_threads_count`, to `folder` for
 * version 71. No default is given, so existing folders hold NULL in both.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From70To71")
public class From70To71 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From70To71.class);

    protected From70To71(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.d("start migration");

        database.execSQL("ALTER TABLE 'folder' ADD COLUMN threads_count INTEGER");
        LOG.v("column added");

        database.execSQL("ALTER TABLE 'folder' ADD COLUMN unread_threads_count INTEGER");
        LOG.v("column added");
    }
}
