/*
 * Service connection for a bind-and-deliver start. Once it is connected to a ServiceBinder, it
 * dispatches the stored intent. When the service reports that intent as processed, it unbinds and
 * runs the caller's callback, and a disconnect or a dead binding also ends the wait.
 */
package ru.pelraro.mailapp.service.background;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BindingConnection implements ServiceConnection {

    private final Context context;
    private final Intent intent;
    private StartCallback callback;

    public BindingConnection(Context context, Intent intent, StartCallback callback) {
        this.context = context;
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // A binder of any other type gets no dispatch, so the callback then runs only on
        // disconnect or binding death.
        if (service instanceof ServiceBinder) {
            ServiceBinder binder = (ServiceBinder) service;
            binder.dispatch(intent, new StartCallback() {
                @Override
                public void onFinished() {
                    context.unbindService(BindingConnection.this);
                    invokeCallback();
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        invokeCallback();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        invokeCallback();
    }

    /**
     * Being synchronized and clearing the field make the callback run at most once, even when
     * completion and disconnection both arrive.
     */
    private synchronized void invokeCallback() {
        if (callback != null) {
            callback.onFinished();
            callback = null;
        }
    }
}
