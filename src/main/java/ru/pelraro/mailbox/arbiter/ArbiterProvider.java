/*
 * Static helper that returns RequestArbiter.fromContext(context) typed as CommandContext, so
 * callers never name RequestArbiter.
 */
package ru.pelraro.mailbox.arbiter;

import android.content.Context;

import ru.pelraro.mailbox.cmd.CommandContext;

/**
 * Finds the application's command context.
 */
public final class ArbiterProvider {

    /**
     * Private, so the class cannot be instantiated.
     */
    private ArbiterProvider() {
    }

    public static CommandContext fromContext(Context context) {
        return RequestArbiter.fromContext(context);
    }
}
