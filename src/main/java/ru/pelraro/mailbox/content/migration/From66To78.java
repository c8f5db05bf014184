/*
 * Brings a version-66 database straight to version 78 in one migrate call. It adds the thread
 * columns and tables, the configuration table, and new attachment, advertising, folder and
 * notification columns, then rewrites the stored `push_sound` preference in upper case. Tables are
 * created in their final shape, so `mail_thread` gets `mail_thread_last_modified` and the
 * representation table gets `is_forward` and `is_reply` directly rather than through later ALTERs.
 * The preference edit runs last, so a failing SQL statement leaves preferences untouched.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.sql.SQLException;

import ru.pelraro.mailbox.content.DistributorStore;

/**
 * Does in one step the schema work that the separate migrations from 66 to 78 do one at a time, so
 * it must not run together with any of them.
 */
public class From66To78 extends MigrationWithContext implements Migration {

    /**
     * Same table name as in From67To68, so both paths end with one `configuration` table holding a
     * single INTEGER counter column.
     */
    private static final String CONFIGURATION_TABLE_NAME = "configuration";

    protected From66To78(final Context context) {
        super(context);
    }

    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        database.execSQL("ALTER TABLE mail_message ADD COLUMN mail_thread_id VARCHAR;");
        database.execSQL("CREATE TABLE `mail_thread` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `account` VARCHAR , `_id` VARCHAR , `mail_thread_last_modified` BIGINT , `length` INTEGER , `priority` VARCHAR , UNIQUE (`account`,`_id`) )");
        database.execSQL("CREATE TABLE `mail_thread_representation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT , `blind_copy` VARCHAR , `copy` VARCHAR , `date` VARCHAR , `length_flagged` INTEGER , `folder_id` BIGINT , `from` VARCHAR , `has_attach` SMALLINT , `is_flagged` SMALLINT , `is_unread` SMALLINT , `is_forward` SMALLINT , `is_reply` SMALLINT , `last` VARCHAR , `changes` INTEGER , `changes_payload` BLOB , `mail_thread` INTEGER , `messages_count` INTEGER , `snippet` VARCHAR , `subject` VARCHAR , `to` VARCHAR , `length_unread` INTEGER , UNIQUE (`folder_id`,`mail_thread`) )");
        database.execSQL("create table " + CONFIGURATION_TABLE_NAME + "("
                + "start_show_threads_question_counter"
                + " INTEGER"
                + ")");
        database.execSQL("ALTER TABLE mais_attachments ADD COLUMN original_body_len BIGINT;");

        database.execSQL("ALTER TABLE advertising_content add column content_type VARCHAR default 'THREADS_ADS' ;");
        // The `placement_id` default is the string returned from the distributor that
        // DistributorStore reads from preferences, spliced into the SQL literal; it is evaluated
        // once, here, and existing banner rows all get that value.
        database.execSQL("ALTER TABLE advertising_banners add column placement_id VARCHAR default '"
                + DistributorStore.getDistributorFromPrefsDirectly(getContext()).a(getContext()) + "';");

        database.execSQL("ALTER TABLE 'folder' ADD COLUMN threads_count INTEGER");
        database.execSQL("ALTER TABLE 'folder' ADD COLUMN unread_threads_count INTEGER");
        database.execSQL("ALTER TABLE notification ADD COLUMN thread_id VARCHAR;");
        database.execSQL("ALTER TABLE folder ADD COLUMN messages_last_modified INTEGER;");
        // Setting 1 on every existing folder gives the new column a non-NULL starting value, and
        // the threads column below gets the same; unlike in From72To73, `mail_thread` needs no
        // such UPDATE because it was created empty above.
        database.execSQL("UPDATE folder SET messages_last_modified = 1;");
        database.execSQL("ALTER TABLE folder ADD COLUMN threads_last_modified INTEGER;");
        database.execSQL("UPDATE folder SET threads_last_modified = 1;");

        // The default is written as the quoted string '0' for a BIGINT column; SQLite's integer
        // affinity stores it as the integer 0.
        database.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_content_bg_color  BIGINT default '0' ;");
        database.execSQL("ALTER TABLE 'advertising_banners' ADD COLUMN google_stroke_color  BIGINT default '0' ;");

        database.execSQL("ALTER TABLE notification ADD COLUMN thread_has_multiple_messages INTEGER;");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to the app's default sound string when the key is absent, and the null check
        // below covers a stored null; for example, a stored `ding` is written back as `DING`.
        final String soundValue = prefs.getString("push_sound", getContext().getString(R.string.prefs_push_sound_default));
        final String upperCaseSoundValue = soundValue == null ? null : soundValue.toUpperCase();
        // apply() commits the edit in memory and writes it to disk asynchronously, so the
        // migration does not wait for the write.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("push_sound", upperCaseSoundValue).apply();
    }
}
