/*
 * Rewrites the push border settings push_border_from and push_border_to as long time values, then
 * sends the result out through BaseSettingsActivity. migrate converts both keys with
 * upgradeTimePreference before calling the three BaseSettingsActivity helpers, so those helpers
 * see converted values. A Throwable from conversion or sending is caught, both keys are removed,
 * and nothing is rethrown to the caller.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.Calendar;

import ru.pelraro.fragments.settings.BaseSettingsActivity;
import ru.pelraro.fragments.settings.TimePreference;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Migration_34_to_35")
public class From34To35 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From34To35.class);

    public From34To35(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            LOG.i("migration started");
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            final String pushBorderStartKey = "push_border_start";
            final String pushBorderEndKey = "push_border_end";
            // Arguments are the target key, then the source key. Below API 14 the values are read
            // from push_border_start and push_border_end.
            upgradeTimePreference(prefs, "push_border_from", pushBorderStartKey);
            upgradeTimePreference(prefs, "push_border_to", pushBorderEndKey);

            BaseSettingsActivity.updatePushBorder(getContext());
            BaseSettingsActivity.sendPushSettings(getContext());
            BaseSettingsActivity.postSettingsRequest(getContext());
            LOG.i("It's ok with push border settings...");
        } catch (Throwable e) {
            LOG.i("ooops... there are some errors");
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            prefs.edit().remove("push_border_from").remove("push_border_to").apply();
            LOG.d("Push border settings has been resetted");
        } finally {
            LOG.i("settings send request posted...");
            LOG.i("migration finished");
        }

    }

    /**
     * Reads oldKey and writes newKey; on API 14 and above oldKey is replaced by newKey, so the
     * value is converted in place. A string such as "22:30" is split at its first colon into 22
     * and 30 and stored as TimePreference.toTimeMillis(22, 30). An empty string writes nothing. If
     * the key already holds a long, getString throws ClassCastException. The catch then reads the
     * long, takes hour and minute from it in the device's time zone, and stores a freshly computed
     * value.
     */
    protected void upgradeTimePreference(final SharedPreferences prefs, final String newKey, String oldKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            oldKey = newKey;
        }
        if (prefs.contains(oldKey)) {
            LOG.v("there is value for " + oldKey + " has been specified");
            try {
                final String oldValue = prefs.getString(oldKey, null);
                LOG.v("oldValue is " + oldValue);
                if (!TextUtils.isEmpty(oldValue)) {
                    final int hour = Integer.parseInt(getHours(oldValue));
                    final int min = Integer.parseInt(getMinutes(oldValue));
                    LOG.v("old hour " + hour + " min " + min);
                    final long newPreferenceValue = TimePreference.toTimeMillis(hour, min);
                    LOG.v("new time " + newPreferenceValue);
                    prefs.edit().putLong(newKey, newPreferenceValue).apply();
                }
            } catch (ClassCastException e) {
                final Long oldValue = prefs.getLong(oldKey, 0);
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(oldValue);
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final int min = calendar.get(Calendar.MINUTE);
                LOG.v("old hour " + hour + " min " + min);
                final long newPreferenceValue = TimePreference.toTimeMillis(hour, min);
                LOG.v("new time " + newPreferenceValue);
                prefs.edit().putLong(newKey, newPreferenceValue).apply();
            }
        }

    }

    private String getMinutes(String oldValue) {
        return oldValue.substring(oldValue.indexOf(":") + 1);
    }

    private String getHours(String oldValue) {
        return oldValue.substring(0, oldValue.indexOf(":"));
    }
}
