/*
 * Adds two advertising columns for version 70: `content_type` on `advertising_content`, defaulting
 * to 'THREADS_ADS', and `placement_id` on `advertising_banners`. Each SQL string is logged before
 * it runs.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.DistributorStore;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From69To70 migration")
public class From69To70 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From69To70.class);

    protected From69To70(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        LOG.d("start migration");
        String sql ="ALTER TABLE advertising_content add column content_type VARCHAR default 'THREADS_ADS' ;";
        LOG.d("sql : " + sql);
        database.execSQL(sql);
        // The placement default is read at migration time from the distributor stored in
        // preferences via DistributorStore and spliced into the statement as a literal, so all
        // existing rows get the value current at that moment.
        sql = "ALTER TABLE advertising_banners add column placement_id VARCHAR default '"
                + DistributorStore.getDistributorFromPrefsDirectly(getContext()).a(getContext()) + "';";
        LOG.d("sql : "+ sql);
        database.execSQL(sql);
        LOG.d("columns added");
    }
}
