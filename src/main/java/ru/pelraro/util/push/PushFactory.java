/*
 * Builds a push transport for a Context, and an updater that works with a given transport.
 */
package ru.pelraro.util.push;

import android.content.Context;

public interface PushFactory {
    PushMessagesTransport createTransport(Context context);

    PushUpdater createUpdater(Context context, PushMessagesTransport transport);
}
