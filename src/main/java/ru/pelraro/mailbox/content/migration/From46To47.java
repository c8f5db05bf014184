/*
 * Rebuilds the accounts table so it keeps only _id, type, order_number and unread_count, with
 * their values. The data is parked in a temporary table, the original is dropped and recreated,
 * and the rows are copied back. Columns left out of the list are lost.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From46To47")
public class From46To47 implements Migration {
    private static final Log LOG = Log.getLog(From46To47.class);

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        try {
            // A temporary table lives only on this connection and is dropped explicitly at the
            // end.
            db.execSQL("create temporary table accounts_backup(_id, type, order_number, unread_count);");
            db.execSQL("insert into accounts_backup select _id, type, order_number, unread_count from accounts;");
            db.execSQL("drop table accounts;");
            // No column types are declared, so SQLite gives these columns no type affinity and no
            // primary key.
            db.execSQL("create table accounts(_id, type, order_number, unread_count);");
            db.execSQL("insert into accounts select _id, type, order_number, unread_count from accounts_backup;");
            db.execSQL("drop table accounts_backup;");
        }finally {
            LOG.i("finish");
        }
    }
}
