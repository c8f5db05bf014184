/*
 * Copies user settings from one set of SharedPreferences keys to another and leaves the database
 * untouched. The constructor fills an ordered list of PrefConverter objects, each holding a source
 * key and a target key. migrate walks that list, and each converter reads from and writes to the
 * default SharedPreferences of the stored context. Every converter acts only when its source key
 * is present, so a missing setting leaves its target key absent. Writes use apply, so they land in
 * memory at once and on disk asynchronously.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Migration_31_to_32")
public class From31To32 extends MigrationWithContext implements Migration {

    private final static String KEY_PREF_PUSH_PRIVACY_SENDER = "push_privacy_sender";
    private final static String KEY_PREF_PUSH_PRIVACY_SUBJECT = "push_privacy_subject";

    private static final Log LOG = Log.getLog(From31To32.class);
    /**
     * Converters in the order they run. Every entry passes its target key first and its source key
     * second, matching the PrefConverter constructor.
     */
    private final List<PrefConverter> mPrefsConterters = new ArrayList<PrefConverter>();

    public From31To32(Context context) {
        super(context);

        mPrefsConterters.add(new BooleanToBooleanConverter("screen_rotation", "preference_screen_rotation"));
        mPrefsConterters.add(new StringToStringConverter("subscript","preference_mail_subscript"));
        // Reads the int stored under preference_cache_size and writes it to storage_size as a
        // string of whole megabytes, using integer division. For example, 52428800 becomes "50",
        // and any value below 1048576 becomes "0".
        mPrefsConterters.add(new PrefConverter("storage_size", "preference_cache_size") {
            @Override
            void convert(final Context context) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (preferences.contains(mOldKey)) {
                    final int oldValue = preferences.getInt(mOldKey, 25);
                    LOG.v("old value for key " + mNewKey + " is " + oldValue);
                    preferences.edit().putString(mNewKey, "" + oldValue / (1024 * 1024)).apply();
                }
            }
        });
        mPrefsConterters.add(new BooleanToBooleanConverter("push_filtration_social", "preference_push_disale_soc_network"));
        mPrefsConterters.add(new BooleanToBooleanConverter("push_vibration", "preference_push_vibration"));
        mPrefsConterters.add(new PrefConverter("push_sound", "preference_push_sound_uri") {
            @Override
            void convert(final Context context) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (preferences.contains(mOldKey)) {
                    final String oldValue = preferences.getString(mOldKey, "");
                    LOG.v("old value for key " + mNewKey + " is " + oldValue);
                    preferences.edit().putString(mNewKey, oldValue).apply();
                }
            }
        });
        mPrefsConterters.add(new BooleanToBooleanConverter(KEY_PREF_PUSH_PRIVACY_SUBJECT, "preference_push_private_subject_of_letter"));
        mPrefsConterters.add(new BooleanToBooleanConverter(KEY_PREF_PUSH_PRIVACY_SENDER, "preference_push_private_hide_sender"));
        mPrefsConterters.add(new BooleanToBooleanConverter("push", "preference_push"));
        mPrefsConterters.add(new BooleanToBooleanConverter("push_border_all_time", "preference_push_all_time"));
        mPrefsConterters.add(new BooleanToBooleanConverter("push_border_all_time", "preference_push_all_time"));
        // Splits a range stored under preference_push_time at its first dash. For example,
        // "22:00-08:00" writes "22:00" to push_border_from and "08:00" to push_border_to in one
        // edit. A value with no dash writes nothing.
        mPrefsConterters.add(new PrefConverter("push_border_from", "preference_push_time") {
            @Override
            void convert(Context context) {
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (defaultSharedPreferences.contains(mOldKey)) {
                    String oldValue = defaultSharedPreferences.getString(mOldKey, "");
                    LOG.v("old value for key " + mNewKey + " is " + oldValue);
                    if (oldValue.contains("-")) {
                        final String pushBorderFrom = getFrom(oldValue);
                        LOG.v("from " + pushBorderFrom);
                        final String pushBorderTo = getTo(oldValue);
                        LOG.v("to " + pushBorderTo);
                        defaultSharedPreferences.edit().putString(mNewKey, pushBorderFrom).putString("push_border_to", pushBorderTo).apply();
                    }
                }
            }

            // Everything after the first dash, so "1-2-3" gives "2-3".
            private String getTo(String oldValue) {
                return oldValue.substring(oldValue.indexOf("-") + 1);
            }


            // Everything before the first dash. convert checks for a dash first, because indexOf
            // would otherwise return -1 and substring would throw.
            private String getFrom(String oldValue) {
                return oldValue.substring(0, oldValue.indexOf("-"));
            }
        });
    }

    /**
     * Works only on preferences. Runs the converters in list order against the migration's
     * context. A converter that throws stops the loop and leaves later keys unconverted.
     */
    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        for (PrefConverter prefConverter : mPrefsConterters) {
            LOG.d("convert " + prefConverter.mOldKey + " to " + prefConverter.mNewKey);
            prefConverter.convert(getContext());
        }
    }

    /**
     * Copies a boolean unchanged from the source key to the target key. The false fallback is not
     * reached, because contains is checked first.
     */
    private static final class BooleanToBooleanConverter extends PrefConverter {

        public BooleanToBooleanConverter(final String newKey, final String oldKey) {
            super(newKey, oldKey);
        }

        @Override
        void convert(final Context context) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(mOldKey)) {
                final boolean oldValue = preferences.getBoolean(mOldKey, false);
                LOG.v("old value for key " + mNewKey + " is " + oldValue);
                preferences.edit().putBoolean(mNewKey, oldValue).apply();
            }
        }
    }

    /**
     * Copies a string unchanged from the source key to the target key, only when the source key
     * exists.
     */
    private static final class StringToStringConverter extends PrefConverter {

        public StringToStringConverter(final String newKey, final String oldKey) {
            super(newKey, oldKey);
        }

        @Override
        void convert(final Context context) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (preferences.contains(mOldKey)) {
                final String oldValue = preferences.getString(mOldKey, "");
                LOG.v("old value for key " + mNewKey + " is " + oldValue);
                preferences.edit().putString(mNewKey, oldValue).apply();
            }
        }
    }

    /**
     * Pairs a source key with a target key. The constructor takes the target first, so a converter
     * built with ("a", "b") reads b and writes a. Subclasses implement convert against the default
     * SharedPreferences.
     */
    static abstract class PrefConverter {
        final String mOldKey;
        final String mNewKey;

        public PrefConverter(final String newKey, final String oldKey) {
            mOldKey = oldKey;
            mNewKey = newKey;
        }

        abstract void convert(final Context context);
    }
}
