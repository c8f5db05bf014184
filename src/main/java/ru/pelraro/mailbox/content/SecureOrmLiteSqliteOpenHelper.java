package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SecureOrmLiteSqliteOpenHelper")
public abstract class SecureOrmLiteSqliteOpenHelper extends CachedDaoSqliteOpenHelper {

    private static final Log LOG = Log.getLog(SecureOrmLiteSqliteOpenHelper.class);

    private static final String PREFS_NAME = "vacuum_log";

    /**
     * 1000*60*60*24 = 86,400,000 ms, one day; the product is computed in int and fits below 2^31.
     */
    private static final long VACUUM_PERIOD_MS = 1000 * 60 * 60 * 24;

    private final SharedPreferences mSharedPreferences;

    public SecureOrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        setPragma(db, "journal_mode", "delete");
        setPragma(db, "secure_delete", "true");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        checkVacuum(db);
    }

    private void setPragma(SQLiteDatabase db, String pragma, String value) {
        try {
            runRawQuery(db, String.format("PRAGMA %s = %s", pragma, value));
            LOG.i(String.format("Pragma %s set to %s for %s", pragma, value, db.getPath()));
        } catch (SQLiteException e) {
            LOG.e(String.format("Pragma %s cannot be set to %s for %s due to exception", pragma, value, db.getPath()), e);
        }
    }

    private void checkVacuum(SQLiteDatabase db) {
        // VACUUM writes, so read-only databases skip it; the && short-circuit also keeps a
        // read-only open from recording a first timestamp.
        boolean itIsTheTime = !db.isReadOnly() && isItTimeToPerformVacuum(db);
        if (itIsTheTime) {
            performVacuum(db);
        } else {
            LOG.i(String.format("Vacuum in %s cancelled.", db.getPath()));
        }
    }

    private void performVacuum(SQLiteDatabase db) {
        String dbName = db.getPath();
        long startTime = System.currentTimeMillis();
        LOG.i(String.format("Vacuum started in %s", dbName));
        try {
            runRawQuery(db, "VACUUM");
            long endTime = System.currentTimeMillis();
            float handleTime = (endTime - startTime) / 1000f;
            LOG.i(String.format("Vacuum in %s complete. Total execution time: %f seconds", dbName, handleTime));
        } catch (SQLiteException e) {
            LOG.i(String.format("Vacuum in %s failed with exception %s", dbName, e));
        } finally {
            // In finally, so a failed vacuum also resets the clock and is not retried until
            // another day has passed.
            markVacuumAsDone(db);
        }
    }

    private boolean isItTimeToPerformVacuum(SQLiteDatabase db) {
        long lastVacuumMs = mSharedPreferences.getLong(getEncodedDbName(db), 0);
        // 0 is the default for an absent key, meaning no record yet: the time is recorded now and
        // no vacuum runs.
        if (lastVacuumMs == 0) {
            markVacuumAsDone(db);
            return false;
        } else {
            // With the last vacuum at time T, an open at T+23h returns false and one at T+24h
            // returns true.
            return (System.currentTimeMillis() - lastVacuumMs) >= VACUUM_PERIOD_MS;
        }
    }

    private void markVacuumAsDone(SQLiteDatabase db) {
        String encodedDbName = getEncodedDbName(db);
        mSharedPreferences.edit()
                .putLong(encodedDbName, System.currentTimeMillis()).apply();
    }

    private String getEncodedDbName(SQLiteDatabase db) {
        // Uri.encode percent-escapes the path's slashes, giving one flat key per database file.
        return Uri.encode(db.getPath());
    }

    private void runRawQuery(SQLiteDatabase db, String query) {
        Cursor cursor = db.rawQuery(query, null);
        try {
            cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
