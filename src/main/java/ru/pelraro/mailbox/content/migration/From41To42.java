/*
 * Copies a changed global subscript onto each account, then rebuilds the message table with a new
 * snippet column. migrate compares the global subscript preference, the key From31To32 fills, with
 * the default text built from resources. Only a differing value is copied to every account through
 * setSubscriptForAllAccounts. The preference work runs before all mail_message rows are deleted.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.MailApplication;
import ru.pelraro.fragments.settings.SettingsKeys;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "From41To42")
public class From41To42 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From41To42.class);

    public From41To42(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        LOG.v("start");
        final String defSubscript = getContext().getString(R.string.default_subscript, getContext().getString(R.string.default_subscript_app_name));

        // A missing key yields the default, so users who never set a subscript get no per-account
        // copies.
        String oldSubscript = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("subscript", defSubscript);
        if (!oldSubscript.equals(defSubscript)) {
            setSubscriptForAllAccounts(oldSubscript, getContext());
        }

        db.execSQL("ALTER TABLE 'mail_message' ADD COLUMN snippet VARCHAR;");
        db.execSQL("DELETE FROM 'mail_message';");
        LOG.v("end");
    }

    /**
     * Writes one key per account, built from its login by SettingsKeys.getAccountKey, each with
     * its own apply. Accounts are read through the application's data manager, so the application
     * context must be a MailApplication.
     */
    private void setSubscriptForAllAccounts(String oldSubscript, Context context) {
        for (MailboxProfile profile : ((MailApplication) context.getApplicationContext())
                .getDataManager().getAccountsFromDB()) {
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                    .putString(SettingsKeys.getAccountKey(profile.getLogin()), oldSubscript)
                    .apply();
        }
    }
}
