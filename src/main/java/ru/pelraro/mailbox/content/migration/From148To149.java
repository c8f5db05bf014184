/*
 * Creates recent_search with an autoincrement id, required search text, optional type and an
 * integer date; IF NOT EXISTS turns a repeated run into a no-op.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From148To149 implements Migration {
    @Override
    public void migrate(final SQLiteDatabase db) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS `recent_search` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "`search_text` VARCHAR NOT NULL, " +
                "`search_type` VARCHAR, " +
                "`search_date` INTEGER)"
        );
    }
}
