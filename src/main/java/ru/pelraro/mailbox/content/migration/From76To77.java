/*
 * Rewrites the stored push notification sound preference in the default shared preferences to its
 * upper-case form. The database passed in is not read or changed.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;

public class From76To77 extends MigrationWithContext implements Migration {


    protected From76To77(Context context) {
        super(context);
    }

    @Override
    public void migrate(SQLiteDatabase database) throws SQLException {
        // When the key is absent, the resource default is read instead, so that default value also
        // ends up upper-cased and stored under the key.
        String oldSoundUri = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("push_sound", getContext().getString(R.string.prefs_push_sound_default));
        // The null check covers a stored null. The no-argument toUpperCase uses the device's
        // default locale.
        String newSoundUri = oldSoundUri == null ? null : oldSoundUri.toUpperCase();
        PreferenceManager.getDefaultSharedPreferences(getContext())
                .edit().putString("push_sound", newSoundUri).apply();
    }
}
