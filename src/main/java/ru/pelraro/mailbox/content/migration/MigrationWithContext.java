/*
 * Keeps the Context given at construction for subclasses to read through getContext. It does not
 * implement Migration, so each subclass declares that itself.
 */
package ru.pelraro.mailbox.content.migration;

import android.content.Context;

/**
 * Base of the migration steps that also change preferences, files or accounts.
 */
public abstract class MigrationWithContext {

    private final Context mContext;

    protected MigrationWithContext(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }
}
