/*
 * Adds `is_reply` and `is_forward` flags to `mail_thread_representation` for version 75, and logs
 * each statement before it runs.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From74To75 migration")
public class From74To75 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From74To75.class);

    protected From74To75(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.d("start migration");
        // BOOLEAN is not a native SQLite type, so the column gets numeric affinity; with default
        // 0, every existing representation reads as neither reply nor forward.
        String sql = "ALTER TABLE mail_thread_representation add column is_reply BOOLEAN default 0;";
        LOG.d("sql : " + sql);
        database.execSQL(sql);
        sql = "ALTER TABLE mail_thread_representation add column is_forward BOOLEAN default 0;";
        LOG.d("sql : " + sql);
        database.execSQL(sql);
        LOG.d("columns added");
    }
}
