/*
 * Adds last-modified markers for version 73: `messages_last_modified` and `threads_last_modified`
 * on `folder`, and `mail_thread_last_modified` on `mail_thread`.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Log;

public class From72To73 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From72To73.class);

    protected From72To73(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.v("migration From72To73 started");

        database.execSQL("ALTER TABLE folder ADD COLUMN messages_last_modified INTEGER;");
        // Each ALTER is followed by an UPDATE setting 1 because the column has no default, and
        // without it existing rows would stay NULL; every current row gets the same starting value
        // 1.
        database.execSQL("UPDATE folder SET messages_last_modified = 1;");
        database.execSQL("ALTER TABLE folder ADD COLUMN threads_last_modified INTEGER;");
        database.execSQL("UPDATE folder SET threads_last_modified = 1;");

        database.execSQL("ALTER TABLE mail_thread ADD COLUMN mail_thread_last_modified INTEGER;");
        database.execSQL("UPDATE mail_thread SET mail_thread_last_modified = 1;");
        LOG.v("migration From72To73 finished successfully");
    }
}
