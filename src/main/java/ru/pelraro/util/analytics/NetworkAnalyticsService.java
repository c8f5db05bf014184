/*
 * Records how long each of four connection-quality sources stays at each quality level and hands
 * those seconds to a SQLite store, which reports them on request. An "init" start command
 * registers one SampleTracker per source as a listener on the located composite manager and on its
 * FACEBOOK, HTTP and hardware sub-managers. Each quality change reports the seconds spent at the
 * previous level. The send-stats start command first closes every tracker's open interval and then
 * queues a FLUSH. All database work runs on one low-priority HandlerThread, so SAMPLE and FLUSH
 * messages are handled in the order they were posted.
 */
package ru.pelraro.util.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.network.connectionclass.ConnectionQuality;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import ru.pelraro.CompositeConnectionClassManager;
import ru.pelraro.ConnectionClassManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "NetworkAnalyticsService", logLevel = Level.D)
public class NetworkAnalyticsService extends Service {
    private static final Log log = Log.getLog(NetworkAnalyticsService.class);
    /**
     * There is one tracker per source. Each tracker's name is used as the manager column value
     * when a stats row is updated, so it must match a row seeded when the database was created.
     */
    private final EnumMap<SampleSource, SampleTracker> sampleStats = new EnumMap<SampleSource, SampleTracker>(SampleSource.class){{
        put(SampleSource.FACEBOOK, new SampleTracker("facebook_sample"));
        put(SampleSource.COMPOSITE, new SampleTracker("composite_sample"));
        put(SampleSource.HARDWARE, new SampleTracker("hardware_sample"));
        put(SampleSource.HTTP, new SampleTracker("http_sample"));
    }};
    private Handler handler;
    /**
     * Keeps repeated "init" commands from adding duplicate listeners. It also tells onDestroy
     * whether there are listeners to remove.
     */
    private boolean samplersRegistered;
    private CompositeConnectionClassManager connectionClassManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread runs at the lowest priority, and its looper processes sample and flush
        // messages one at a time.
        HandlerThread samplerThread = new HandlerThread("network_analytics", Process.THREAD_PRIORITY_LOWEST);
        samplerThread.start();
        // Trackers post through this handler, which exists before any listener is registered
        // because onCreate runs before onStartCommand.
        handler = new Handler(samplerThread.getLooper(), new SampleMessageHandler(getApplicationContext()));
    }

    /**
     * Registers the trackers on the first "init" start command; later ones find them registered.
     */
    private void registerSamplers() {
        if (samplersRegistered) {
            return;
        }
        samplersRegistered = true;
        //noinspection ConstantConditions
        connectionClassManager = (CompositeConnectionClassManager) Locator.from(getApplicationContext()).locate(ConnectionClassManager.class);
        connectionClassManager.addListener(sampleStats.get(SampleSource.COMPOSITE));
        connectionClassManager.getFacebookManager().addListener(sampleStats.get(SampleSource.FACEBOOK));
        connectionClassManager.getHttpManager().addListener(sampleStats.get(SampleSource.HTTP));
        connectionClassManager.getHardwareManager().addListener(sampleStats.get(SampleSource.HARDWARE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.d("on start cmd "+intent);
        // A null intent, which a sticky service can receive when the system restarts it, is
        // ignored.
        if (intent != null) {
            // TextUtils.equals accepts a null action, so an intent without an action matches
            // neither branch.
            if(TextUtils.equals(intent.getAction(), "init")) {
                registerSamplers();
            } else if(TextUtils.equals(intent.getAction(), "com.my.mail.send_stats")) {
                sendStats();
            }
        }
        // After a restart, no listeners are registered until the next "init" command arrives.
        return START_STICKY;
    }

    private void sendStats() {
        // Closing the open intervals first puts their SAMPLE messages ahead of FLUSH on the same
        // queue, so the flush counts time up to now.
        updateSampleTimes();
        handler.obtainMessage(SampleMessageHandler.FLUSH).sendToTarget();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateSampleTimes() {
        for (SampleTracker sampleTracker : sampleStats.values()) {
            sampleTracker.reportElapsed(SystemClock.elapsedRealtime());
        }
    }

    @Override
    public void onDestroy() {

        log.d("onDestroy");
        // Listeners are removed only if registration ran; otherwise connectionClassManager is
        // still null.
        if (samplersRegistered) {
            connectionClassManager.removeListener(sampleStats.get(SampleSource.COMPOSITE));
            connectionClassManager.getFacebookManager().removeListener(sampleStats.get(SampleSource.FACEBOOK));
            connectionClassManager.getHttpManager().removeListener(sampleStats.get(SampleSource.HTTP));
            connectionClassManager.getHardwareManager().removeListener(sampleStats.get(SampleSource.HARDWARE));
        }
        // Quitting the looper ends the sampler thread and discards any messages still queued.
        handler.getLooper().quit();
        super.onDestroy();
    }

    private enum SampleSource{
        FACEBOOK, COMPOSITE, HARDWARE, HTTP
    }

    /**
     * Runs on the sampler thread and owns the database helper, so every database call made through
     * it happens on that one thread.
     */
    private static class SampleMessageHandler implements Handler.Callback {
        private static final int SAMPLE = 0;
        private static final int FLUSH = 1;
        private StatsDatabaseHelper storage;

        public SampleMessageHandler(Context context) {
            storage = new StatsDatabaseHelper(context);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SAMPLE:
                    recordSample(msg);
                    break;
                case FLUSH:
                    flush();
                    break;
                default:
                    throw new IllegalStateException();
            }
            return true;
        }

        private void recordSample(Message msg) {
            SampleMessage sample = (SampleMessage) msg.obj;
            // The argument order matters: the quality names the column to increment, and the
            // manager names the row.
            storage.incrementSample(sample.quality, sample.manager, sample.seconds);
        }

        private void flush() {
            storage.flushSamples();
        }
    }

    private static class SampleMessage {
        final String manager;
        final String quality;
        final long seconds;

        private SampleMessage(String manager, String quality, long seconds) {
            this.manager = manager;
            this.quality = quality;
            this.seconds = seconds;
        }
    }

    /**
     * A non-static inner class, because it posts through the service's handler.
     */
    private class SampleTracker implements ConnectionClassManager.ConnectionClassListener {
        private ConnectionQuality quality = ConnectionQuality.UNKNOWN;
        /**
         * The start of the current interval on the elapsedRealtime clock. It is meaningless while
         * the quality is UNKNOWN.
         */
        private long lastChangeMillis;
        private String sampleName;

        SampleTracker(String sampleName) {
            this.sampleName = sampleName;
        }

        @Override
        public void onConnectionClassChanged(ConnectionQuality connectionQuality) {
            log.i("new connection quality "+connectionQuality+" from "+sampleName);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The elapsed time is reported before the quality is switched, so it is credited to
            // the previous level.
            reportElapsed(elapsedRealtime);
            quality = connectionQuality;
            lastChangeMillis = elapsedRealtime;
        }

        /**
         * Time spent in UNKNOWN is never recorded. The reported interval ends now, so a later
         * change or flush reports only the time after it; 90 s then a further 30 s reports 90 then 30.
         */
        private void reportElapsed(long now) {
            if (quality != ConnectionQuality.UNKNOWN) {
                long seconds = TimeUnit.MILLISECONDS.toSeconds(now - lastChangeMillis);
                // The lowercased enum name becomes the column name. Because UNKNOWN is excluded,
                // it is one of poor, moderate, good or excellent.
                handler.obtainMessage(SampleMessageHandler.SAMPLE, new SampleMessage(sampleName, quality.name().toLowerCase(), seconds)).sendToTarget();
                // Advancing by whole seconds carries the sub-second remainder into the next
                // interval. For example, 2.7 s reports 2 and leaves 0.7 s counted for later.
                lastChangeMillis += TimeUnit.SECONDS.toMillis(seconds);
            }
        }
    }
}
