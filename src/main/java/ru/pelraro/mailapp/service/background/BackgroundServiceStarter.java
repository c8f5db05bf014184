/*
 * Starts a background service in one of three ways and reports completion through an optional
 * StartCallback. When direct starts are allowed it calls startService. Otherwise it binds so that
 * the intent is delivered through ServiceBinder, and if binding is refused from a broadcast
 * receiver it schedules an urgent StartServiceJob instead. On the bound path the callback waits
 * for the service; on the other paths it runs as soon as the request is made.
 */
package ru.pelraro.mailapp.service.background;

import android.content.Context;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.support.annotation.Nullable;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.utils.Locator;

@LogConfig(logLevel = Level.D, logTag = "BackgroundServiceStarter")
public class BackgroundServiceStarter {

    private static final Log LOG = Log.getLog(BackgroundServiceStarter.class);

    /**
     * Supplied by the caller; StartServiceJob passes DeviceUtils.canStartServiceDirectly().
     */
    private final boolean startDirectly;

    public BackgroundServiceStarter(boolean startDirectly) {
        this.startDirectly = startDirectly;
    }

    public void start(Context context, Intent intent) {
        startWithCallback(context, intent, null);
    }

    public void startWithCallback(Context context, Intent intent, StartCallback callback) {
        if (startDirectly) {
            startService(context, intent, callback);
        } else {
            try {
                bindService(context, intent, callback);
            } catch (ReceiverCallNotAllowedException e) {
                LOG.w("Unable to bind service from broadcast receiver", e);
                startAsJob(context, intent, callback);
            }
        }
    }

    private void bindService(Context context, Intent intent, StartCallback callback)
            throws ReceiverCallNotAllowedException {
        // BIND_AUTO_CREATE creates the service if it is not running so the bind can deliver the
        // intent.
        // A service that cannot be bound is not started, but the callback still runs.
        if (!context.bindService(intent, new BindingConnection(context, intent, callback),
                Context.BIND_AUTO_CREATE)) {
            notifyCallback(callback);
        }
    }

    private void startAsJob(Context context, Intent intent, StartCallback callback) {
        JobScheduler scheduler = Locator.from(context).locate(JobScheduler.class);

        scheduler.schedule(new JobParams.Builder(new StartServiceJob(intent))
                .setUrgent()
                .build());
        // The callback fires as soon as the job is scheduled, not when the service has run.
        notifyCallback(callback);
    }

    private void startService(Context context, Intent intent, StartCallback callback) {
        context.startService(intent);
        // Here the callback means only that the start was requested.
        notifyCallback(callback);
    }

    private void notifyCallback(@Nullable StartCallback callback) {
        if (callback != null) {
            callback.onFinished();
        }
    }

}
