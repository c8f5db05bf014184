/*
 * Implementations work on an open SQLite database and report failures as java.sql.SQLException,
 * not as Android's exception.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * Removes stored mail that is no longer kept, for the schema of one version range.
 */
public interface Cleaner {

    void cleanUp(SQLiteDatabase db) throws SQLException;
}
