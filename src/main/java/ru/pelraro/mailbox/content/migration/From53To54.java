/*
 * Converts preferences stored as JSON-array strings into string sets under the same keys. For
 * every profile, the unchecked and reserved unchecked keys from AccountFoldersPushFiltersKeyStore
 * are converted. After that, four fixed global push filtration keys are converted. Keys that are
 * missing or hold an empty string are left as they are. The database handle is not used.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import ru.pelraro.MailApplication;
import ru.pelraro.mailbox.content.AccountFoldersPushFiltersKeyStore;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From53To54")
public class From53To54 extends MigrationWithContext implements Migration {
    private static final Log LOG = Log.getLog(From53To54.class);

    public From53To54(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Profiles come from the application's data manager rather than from db.
        List<MailboxProfile> mailboxProfiles = ((MailApplication) getContext().getApplicationContext())
                .getDataManager().getAccountsFromDB();
        for (MailboxProfile profile : mailboxProfiles) {
            // The key store is built from the profile login and supplies the two per-account keys.
            AccountFoldersPushFiltersKeyStore keys = new AccountFoldersPushFiltersKeyStore(profile.getLogin());
            stringPrefsToSet(sharedPreferences, keys.getUncheckedDataSetKey());
            stringPrefsToSet(sharedPreferences, keys.getReservedUncheckedDataSetKey());
        }

        stringPrefsToSet(sharedPreferences, "push_filtration_social_set");
        stringPrefsToSet(sharedPreferences, "push_filtration_social_set_reserved");
        stringPrefsToSet(sharedPreferences, "push_filtration_coupon_set");
        stringPrefsToSet(sharedPreferences, "push_filtration_coupon_set_reserved");
    }

    // Replaces a preference stored as a JSON array string with a string set under the same key.
    private void stringPrefsToSet(SharedPreferences prefs, String key) {
        // SharedPreferences throws ClassCastException if this key already holds a string set
        // rather than a string.
        String data = prefs.getString(key, "");
        // A missing key reads as "", so it is skipped along with keys holding an empty string.
        if (!TextUtils.isEmpty(data)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Writing a set under the same key replaces the stored string.
            editor.putStringSet(key, stringToSet(data));
            editor.apply();
        }
    }

    private Set<String> stringToSet(String data) {
        Set<String> set = new HashSet<>();
        try {
            // For ["a","b","a"] the set is {"a","b"}: duplicates collapse and order is lost.
            JSONArray json = new JSONArray(data);
            for (int i = 0; i < json.length(); i++) {
                // Non-string elements are stored through toString(), so the number 7 becomes "7".
                set.add(json.get(i).toString());
            }
        } catch (JSONException e) {
            LOG.e(e.getMessage(), e);
        }
        return set;
    }
}
