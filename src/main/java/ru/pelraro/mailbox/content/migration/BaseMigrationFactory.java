/*
 * Base for factories that return the Migration between two schema versions, holding the Context
 * the migrations may need.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;

/**
 * Makes the migration that brings a database from one schema version to another.
 */
public abstract class BaseMigrationFactory {

    private final Context mContext;

    public BaseMigrationFactory(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract Migration createMigration(int fromVersion, int toVersion) throws IllegalArgumentException;
}
