/*
 * Base IntentService that handles each intent inside a wake lock and lets binding callers learn
 * when their intent has been processed. onStartCommand goes through StartDispatcher, which can
 * hold back the normal start until the data manager is initialized. The worker thread then calls
 * processIntent, releases the wake lock, and tells the binder that the intent is complete.
 */
package ru.pelraro.mailapp.service.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public abstract class BackgroundService extends IntentService {

    private final StartDispatcher startGate;
    private final WakeLockProvider wakeLockProvider;
    /**
     * The same binder is returned to every client, so its pending-callback map is shared by all
     * bound callers.
     */
    private final ServiceBinder binder = new ServiceBinder(this);

    public BackgroundService(String name, boolean requireWakeLock,
            boolean awaitStorageInitialization) {
        super(name);
        startGate = new StartDispatcher(awaitStorageInitialization);
        wakeLockProvider = new WakeLockProvider(requireWakeLock, name);
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final WakeLockProvider.WakeLockHandle wakeLock = wakeLockProvider.create(this);
        try {
            wakeLock.acquire();
            if (intent != null) {
                processIntent(intent);
            }
        } finally {
            // This runs in finally, so the wake lock is freed and a bound caller's callback fires
            // even when processIntent throws. The lock is released before callers are notified.
            wakeLock.release();
            binder.complete(intent);
        }

    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return startGate.run(this, new StartDispatcher.StartAction<Integer>() {
            @Override
            public Integer whenReady() {
                return superStart();
            }

            public Integer superStart() {
                // Calls IntentService's own onStartCommand, which queues the intent for
                // onHandleIntent on the worker thread.
                return BackgroundService.super.onStartCommand(intent, flags, startId);
            }

            @Override
            public Integer whenDeferred() {
                // When the start is deferred, the system gets START_NOT_STICKY right away. The
                // real start runs later from onInitialized through the superclass, and its return
                // value is then discarded.
                return deferredResult();
            }

            public Integer deferredResult() {
                return START_NOT_STICKY;
            }

            @Override
            public void onInitialized() {
                superStart();
            }
        });
    }

    protected abstract void processIntent(Intent intent);

}
