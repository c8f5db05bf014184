/*
 * Lets a bound client push an intent straight into the owning service and be told when it is done.
 * dispatch records the callback under the intent and calls onStartCommand. BackgroundService calls
 * complete after handling, which removes the matching callback and runs it.
 */
package ru.pelraro.mailapp.service.background;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceBinder extends Binder {

    private final Service service;
    /**
     * Intent does not override equals, so a pending entry is found only when complete receives the
     * same intent object that was dispatched. Dispatching that object again replaces its earlier
     * callback.
     */
    private final Map<Intent, StartCallback> pending = new ConcurrentHashMap<>();

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public void dispatch(Intent intent, StartCallback callback) {
        pending.put(intent, callback);
        service.onStartCommand(intent, 0, -1);
    }

    void complete(Intent intent) {
        StartCallback callback = pending.remove(intent);
        if (callback != null) {
            callback.onFinished();
        }
    }
}
