/*
 * Stores, for each source row, the seconds spent at each connection-quality level and turns them
 * into an analytics event on flush. incrementSample adds seconds to one column of one row.
 * flushSamples reads each row's dominant quality, logs the event and then zeroes the counters, so
 * each event covers only the time since the previous successful flush.
 */
package ru.pelraro.util.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.util.log.Log;

class StatsDatabaseHelper extends SQLiteOpenHelper {
    private static final Log log = Log.getLog(StatsDatabaseHelper.class);
    private final Context context;

    public StatsDatabaseHelper(Context context) {
        super(context, "net_stat.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The manager names inserted next must match the tracker names passed to incrementSample,
        // because an update against a missing row changes nothing.
        db.execSQL("CREATE TABLE stats ( " +
                "manager TEXT PRIMARY KEY, " +
                "poor INTEGER DEFAULT 0, " +
                "moderate INTEGER DEFAULT 0, " +
                "good INTEGER DEFAULT 0, " +
                "excellent INTEGER DEFAULT 0 " +
                ");");
        for (String sql : SqlQueries.INSERT_SAMPLE_ROWS) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    void flushSamples() {
        Cursor cursor = null;
        try {
            cursor= getReadableDatabase().rawQuery(SqlQueries.SELECT_QUALITY_SQL, null);
            HashMap<String, String> mapped = new HashMap<String, String>();
            while (cursor != null && cursor.moveToNext()) {
                mapped.put(cursor.getString(0), cursor.getString(1));
            }
            reportSamples(mapped);
            // Counters are reset only after the report. If the query or the report throws, the
            // counters are kept and add into the next flush.
            resetCounters();
        } catch (Exception e) {
            log.e("sampling query error", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void resetCounters() {
        getWritableDatabase().execSQL(SqlQueries.RESET_STATS_SQL);
    }
    @Analytics
    private void reportSamples(Map<String, String> samples) {
        Context context = getContext();
        Map<String, String> nameValuePairs = new LinkedHashMap<>();
        nameValuePairs.putAll(samples);
        // For an AnalyticsExempt context nothing is logged, but flushSamples still resets the
        // counters.
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker
                    .from(context)
                    .logEvent("Connection_Sampling_Event", nameValuePairs);
        }
    }

    void incrementSample(String field, String tag, long count) {
        try {
            // field is inserted as the column name and tag as the row key, and count is added to
            // the current value. Errors are logged and swallowed, so a failing update loses only
            // that one sample.
            getWritableDatabase().execSQL(String.format("UPDATE stats SET %1$s = %1$s + %3$d WHERE manager= '%2$s'", field, tag, count));
        } catch (Exception e) {
            log.e("failed to exec sql", e);
        }
    }

    Context getContext() {
        return context;
    }
}
