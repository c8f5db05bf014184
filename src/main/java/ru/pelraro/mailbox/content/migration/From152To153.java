/*
 * Adds two more nullable VARCHAR columns to send_message_persist_parameters, next to the linked_
 * columns from From150To151; existing rows hold NULL.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From152To153 implements Migration {

    @Override
    public void migrate(final SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_html_body_plain VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_from_short VARCHAR;");
    }
}
