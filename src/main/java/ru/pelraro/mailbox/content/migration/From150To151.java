/*
 * Adds nine nullable VARCHAR columns to send_message_persist_parameters, eight prefixed linked_
 * plus html_body_factory. No default is given, so existing rows hold NULL in each.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

public class From150To151 implements Migration {

    @Override
    public void migrate(final SQLiteDatabase db) throws SQLException {
        // SQLite's ALTER TABLE adds a single column per statement, hence one execSQL per column.
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_html_body VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_cc VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_bcc VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_attach_meta VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_date VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_from VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN html_body_factory VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_to VARCHAR;");
        db.execSQL("ALTER TABLE send_message_persist_parameters ADD COLUMN linked_subj VARCHAR;");
    }
}
