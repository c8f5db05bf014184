/*
 * Adds two BIGINT colour columns, `google_content_bg_color` and `google_stroke_color`, to
 * `advertising_banners` for version 74.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From73To74")
public class From73To74 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From73To74.class);

    protected From73To74(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.d("start migration");

        // The quoted default '0' is stored as the integer 0 under the column's integer affinity,
        // so existing banners read 0 rather than NULL.
        database.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_content_bg_color  BIGINT default '0' ;");
        LOG.v("column added");

        database.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_stroke_color  BIGINT default '0' ;");
        LOG.v("column added");
    }
}
