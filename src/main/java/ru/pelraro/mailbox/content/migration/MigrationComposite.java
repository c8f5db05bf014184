/*
 * Groups several steps behind the one Migration method, so a caller can treat a whole range of
 * versions as one step.
 */
package ru.pelraro.mailbox.content.migration;

import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the given migrations one after another, in list order.
 */
public class MigrationComposite implements Migration {

    private final List<Migration> mMigrations;

    public MigrationComposite(List<Migration> migrations) {
        // The copy keeps later changes to the caller's list from reaching this composite. A null
        // list throws here.
        mMigrations = new ArrayList<>(migrations);
    }

    @Override
    public void migrate(SQLiteDatabase db) throws SQLException {
        // The first step that throws ends the loop. Steps after it do not run, and steps before it
        // are not undone here.
        for (Migration migration : mMigrations) {
            migration.migrate(db);
        }
    }
}
