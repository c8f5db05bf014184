/*
 * Differs from CounterUpdater only in answering false to storesAppVersion; everything else,
 * including the prefix handling, is inherited.
 */
package ru.pelraro.fragments;

import android.content.Context;

/**
 * Counter of the legacy plates, which have no upgrade rule and so keep no app version.
 */
public class LegacyCounterUpdater extends CounterUpdater {

    public LegacyCounterUpdater(Context context, String prefix) {
        super(context, prefix);
    }

    @Override
    protected boolean storesAppVersion() {
        return false;
    }
}
