/*
 * Deletes a single key from the default shared preferences of the application context and leaves
 * the database alone. Removing an absent key is harmless. The protected constructor limits
 * creation to this package and subclasses.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.sql.SQLException;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "From49To50")
@SuppressWarnings("deprecation")
public class From49To50 extends MigrationWithContext implements Migration {

    private static final Log LOG = Log.getLog(From49To50.class);

    protected From49To50(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        try {
            // apply() commits asynchronously. The finally block logs the finish even if this
            // throws.
            PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit().
                    remove("ru.pelraro.preference_scheme_new_mail_api").apply();
            LOG.v("new_mail_api");
        } finally {
            LOG.i("finish migration");
        }
    }
}
