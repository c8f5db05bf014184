/*
 * The single operation every step implements, changing the given handle in place and reporting
 * failure by throwing.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * One step of a schema upgrade, run on the open database being upgraded.
 */
public interface Migration {

    void migrate(SQLiteDatabase db) throws SQLException;
}
