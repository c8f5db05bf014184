/*
 * Adds a transaction_category column to send_message_persist_parameters, whose existing rows read
 * 'NO_CATEGORIES'.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From161To162 implements Migration {

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN transaction_category VARCHAR default 'NO_CATEGORIES';");
    }
}
