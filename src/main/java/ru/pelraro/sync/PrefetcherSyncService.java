/*
 * Android service that hands the system the binder of one shared sync adapter. The adapter is
 * created lazily under a static lock in onCreate, so every instance of the service reuses it, and
 * onBind relies on onCreate having run first.
 */
package ru.pelraro.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "PrefetcherSyncService", logLevel = Level.D)
public class PrefetcherSyncService extends Service {

    private static final Log log = Log.getLog(PrefetcherSyncService.class);

    private static final Object lock = new Object();
    private static PrefetcherSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new PrefetcherSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
