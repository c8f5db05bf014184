/*
 * Supplies the push transport, a GcmPushTransport that keeps its token in
 * SharedPreferencesTokenStorage, and a DefaultPushUpdater whose history is a SingleFlagHistory
 * under KEY_AVAILABLE.
 */
package ru.pelraro.util.push.gcm;

import android.content.Context;

import ru.pelraro.util.push.DefaultPushUpdater;
import ru.pelraro.util.push.PushFactory;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.util.push.SingleFlagHistory;

public class GcmPushFactory implements PushFactory {

    private static final String KEY_AVAILABLE = "available";

    @Override
    public PushMessagesTransport createTransport(Context context) {
        return new GcmPushTransport(context, new SharedPreferencesTokenStorage(context));
    }

    @Override
    public PushUpdater createUpdater(Context context, PushMessagesTransport transport) {
        return new DefaultPushUpdater(context, transport, new SingleFlagHistory(context, KEY_AVAILABLE));
    }
}
