/*
 * Keeps app run counters in the default SharedPreferences. incrementRunCounts bumps three run
 * counts together, and a separate counter rises at most once per calendar day. The keys
 * runs_count_after_update and runs_count_after_update_imm default to -1, and
 * runs_count_ignore_update defaults to 0. The daily counter is stored with its last update time
 * and is seeded lazily from the immediate after-update count. apply updates memory at once and
 * writes to disk in the background.
 */
package ru.pelraro.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import ru.pelraro.util.log.Log;

@SuppressWarnings("all")
public final class RunCounter {
    private static final Log LOG = Log.getLog(RunCounter.class);

    public static int getRunsCountAfterUpdateImm(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("runs_count_after_update_imm", -1);
    }

    public static int getDucCounter(Context context) {
        // -1 means never stored. The counter is then seeded, and it stays -1 if the source counter
        // is also unset.
        int ducCounter = PreferenceManager.getDefaultSharedPreferences(context).getInt("duc_counter", -1);
        if (ducCounter == -1) {
            ducCounter = initDucCounter(context);
        }
        return ducCounter;
    }

    // Seeds the counter from the runs-after-update counter when that one is set
    private static int initDucCounter(Context context) {
        int afterUpdateCounter = getRunsCountAfterUpdateImm(context);
        if (afterUpdateCounter != -1) {
            // Storing the current time with the seed means an increment later the same day will
            // not bump it.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("duc_counter", afterUpdateCounter).putLong("duc_counter_last_update", System.currentTimeMillis()).apply();
        }
        return afterUpdateCounter;
    }

    private static long getDucCounterLastUpdate(Context context) {
        // Defaults to 0, the epoch, which DateUtils.isToday reports as not today.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("duc_counter_last_update", 0);
    }

    public static void incrementDucCounter(Context context) {
        int count = getDucCounter(context);
        long lastUpdateTime = getDucCounterLastUpdate(context);
        // Example: an unset counter (-1) becomes 0 on the first call. A value of 5 last updated
        // yesterday becomes 6, and a second call today leaves it at 6.
        if (count == -1 || !DateUtils.isToday(lastUpdateTime)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("duc_counter", ++count).putLong("duc_counter_last_update", System.currentTimeMillis()).apply();
        }
    }

    public static void incrementRunCounts(Context context) {
        // Unset after-update counters read -1 and become 0, while the ignore counter reads 0 and
        // becomes 1. So a fresh install stores 0, 0 and 1.
        setRunsAfterUpdateCount(context, getRunsAfterUpdateCount(context) + 1);
        setRunsAfterUpdateImmCount(context, getRunsCountAfterUpdateImm(context) + 1);
        setRunsIgnoreUpdateCount(context, getRunsIgnoreUpdateCount(context) + 1);
    }

    public static void setRunsAfterUpdateCount(final Context context, int count) {
        // prev is read only for the debug log line below.
        final int prev = RunCounter.getRunsAfterUpdateCount(context);
        LOG.d("setRunsAfterUpdateCount prev = " + prev + ", new count = " + count);
        putIntPreference(context, count, "runs_count_after_update");
    }

    public static int getRunsAfterUpdateCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("runs_count_after_update", -1);
    }

    public static void setRunsAfterUpdateImmCount(Context context, int count) {
        putIntPreference(context, count, "runs_count_after_update_imm");
    }

    public static int getRunsIgnoreUpdateCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("runs_count_ignore_update", 0);
    }

    private static void setRunsIgnoreUpdateCount(Context context, int count) {
        putIntPreference(context, count, "runs_count_ignore_update");
    }

    private static void putIntPreference(Context context, int count, final String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, count).apply();
    }
}
