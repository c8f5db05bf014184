/*
 * Estimates the connection class by timing small uploads to the host named by the speed_test_url
 * resource. Each run is a BandwidthSamplingCommand that takes several socket samples and feeds
 * their throughput into one BandwidthSmoother shared by every run. It then maps the smoothed kbps
 * onto thresholds from the repository configuration, and the result reaches setConnectionClass
 * through onCommandComplete on the main-thread executor. Runs start on start, refresh, app
 * foreground and network changes that switch to Wi-Fi or change the mobile subtype, while a lost
 * network sets UNKNOWN directly.
 */
package ru.pelraro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.my.mail.R;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserverImpl;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.ApplicationLifecycleHandler;
import ru.pelraro.utils.safeutils.ReceiverRegistry;

class SpeedTestConnectionClassManager extends MailRuConnectionClassManager implements CommandCompleteCallback,
        ApplicationLifecycleHandler.ForegroundListener {


    /**
     * One sample: elapsed nanoseconds and bytes counted. A failed sample is marked by a size of -1
     * and a time of Long.MIN_VALUE.
     */
    private static class HttpStatResponse {

        private final long timeNanos;
        private final long sizeBytes;

        private HttpStatResponse(long timeNanos, long sizeBytes) {
            this.timeNanos = timeNanos;
            this.sizeBytes = sizeBytes;
        }

        public long getTimeNanos() {
            return timeNanos;
        }

        public long getSizeBytes() {
            return sizeBytes;
        }

        public int getBandwidthKbps() {
            // Converts to bits, divides by 1024 for kilobits, then divides by seconds. For
            // example, 2800 bytes in 100000000 ns gives 22400 bits, or 21.875 kilobits over 0.1 s,
            // which truncates to 218 kbps.
            double sizeBits = 8L * sizeBytes;
            // kilo bits per second
            return (int) ((sizeBits / 1024) / (getTimeNanos() / 1E9d));
        }

        @Override
        public String toString() {
            return "HttpStatResponse{" +
                    "time=" + timeNanos +
                    ", size=" + sizeBytes +
                    '}';
        }
    }

    @LogConfig(logLevel = Level.D, logTag = "NtpSamplingCommand")
    private static class BandwidthSamplingCommand extends Command {

        /**
         * Settings for one run: the host, the shared smoother, the thresholds, and by default five
         * samples with one second between them.
         */
        public static class SamplingParams {

            private final String url;
            private final BandwidthSmoother smoother;
            private final BandwidthConstants constants;
            private int sampleCount = 5;
            private int delayMillis= 1000;

            public SamplingParams(String url, BandwidthSmoother smoother, BandwidthConstants constants) {
                this.url = url;
                this.smoother = smoother;
                this.constants = constants;
            }

            public String getUrl() {
                return url;
            }

            public int getSampleCount() {
                return sampleCount;
            }

            public int getDelayMillis() {
                return delayMillis;
            }

            public BandwidthConstants getBandwidthConstants() {
                return constants;
            }

            public BandwidthSmoother getSmoother() {
                return smoother;
            }

            /**
             * Equality and hash use only url, sampleCount and delayMillis; the smoother and
             * constants are not compared.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                SamplingParams that = (SamplingParams) o;

                if (sampleCount != that.sampleCount) return false;
                if (delayMillis!= that.delayMillis) return false;
                return !(url != null ? !url.equals(that.url) : that.url != null);

            }

            @Override
            public int hashCode() {
                int result = url != null ? url.hashCode() : 0;
                result = 31 * result + sampleCount;
                result = 31 * result + delayMillis;
                return result;
            }
        }

        private static final Log LOG = Log.getLog(BandwidthSamplingCommand.class);
        private static Random random = new Random();

        public BandwidthSamplingCommand(SamplingParams params) {
            super(params);
        }

        @Override
        @NonNull
        protected CommandExecutor selectCodeExecutor(CommandContext commandContext) {
            // Runs on the executor the command context returns for the NETWORK key, since sampling
            // blocks on sockets and sleeps.
            return commandContext.getSingleCommandExecutor("NETWORK");
        }

        @Override
        protected Object onExecute(CommandContext commandContext) {
            return measureQuality(commandContext);
        }

        protected ConnectionQuality measureQuality(CommandContext commandContext) {
            List<HttpStatResponse> responses = new ArrayList<>();
            // The sleep follows every sample, the last one included, so with the defaults a run
            // lasts at least five seconds plus socket time.
            for (int i = 0; i < ((SamplingParams) getParams()).getSampleCount() ; i++) {
                responses.add(takeSample());
                sleepBetweenSamples(((SamplingParams) getParams()).getDelayMillis());
            }
            return qualityFromSamples(responses);
        }

        private void sleepBetweenSamples(int millis) {
            try {
                TimeUnit.MILLISECONDS.sleep(millis);
            } catch (InterruptedException e) {
                LOG.d("Delay interrupted", e);
            }
        }

        /**
         * Opens a socket to port 443 of the host and writes a POST request line, a Host header, a
         * blank line and 1400 random bytes. It then times from the flush until the first read
         * returns. The recorded size is the bytes read plus the 1400 sent. Any IOException,
         * including a read timeout after one second, yields the failure marker instead of
         * throwing.
         */
        private HttpStatResponse takeSample() {
            Socket s = null;
            BufferedOutputStream os = null;
            InputStream is =null;
            try {
                byte[] buf = new byte[1400];
                random.nextBytes(buf);
                s = new Socket(InetAddress.getByName(((SamplingParams) getParams()).getUrl()), 443);
                s.setSoTimeout(1000);
                os = new BufferedOutputStream(s.getOutputStream());
                os.write("POST /static.promo/speed-test.bin HTTP/1.1\r\n".getBytes("UTF-8"));
                os.write(("Host: " + ((SamplingParams) getParams()).getUrl() + "\r\n").getBytes("UTF-8"));
                os.write("\r\n".getBytes("UTF-8"));
                os.write(buf);
                os.flush();
                long startTime = System.nanoTime();
                is = s.getInputStream();
                int read = is.read(buf);
                long responseTime = Math.max(System.nanoTime() - startTime, 1);
                return new HttpStatResponse(responseTime, read + buf.length);
            } catch (IOException e) {
                LOG.d("Exception while sampling", e);
            } finally {
                // The socket and both streams are closed on every path, and close errors are
                // ignored.
                if(s != null){
                    try {
                        s.close();
                    } catch (IOException ignore) {

                    }
                }
                if(os != null){
                    try {
                        os.close();
                    } catch (IOException ignore) {

                    }
                }
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException ignore) {

                    }
                }
            }
            return new HttpStatResponse(Long.MIN_VALUE, -1);
        }

        private ConnectionQuality qualityFromSamples(List<HttpStatResponse> samples) {
            ConnectionQuality quality;
            // Failed samples (no bytes read) carry no speed and are left out.
            List<HttpStatResponse> responses = new ArrayList<>();
            for (HttpStatResponse sample : samples) {
                if (sample.getSizeBytes() > 0) {
                    responses.add(sample);
                }
            }
            if (samples.isEmpty()) {
                quality = ConnectionQuality.UNKNOWN;
            } else {
                // When no sample succeeded, all history is discarded instead of adding this run's
                // samples.
                if (responses.isEmpty()) {
                    ((SamplingParams) getParams()).getSmoother().reset();
                } else {
                    // Each successful sample is added separately, so one run with five successes
                    // advances the smoother five steps.
                    for (HttpStatResponse response : responses) {
                        ((SamplingParams) getParams()).getSmoother().addSample(response.getBandwidthKbps());
                    }
                }
                // After a reset the average is -1, which qualityForSpeed maps to UNKNOWN, so a run
                // in which every sample failed reports UNKNOWN.
                quality = qualityForSpeed(((SamplingParams) getParams()).getSmoother().getAverage());
            }
            return quality;
        }

        private ConnectionQuality qualityForSpeed(int speed) {
            ConnectionQuality quality;
            // Averages under 10 kbps, including the -1 left by reset, count as UNKNOWN. Above that
            // each threshold is inclusive, so a speed equal to the poor bandwidth is still POOR.
            if (speed < 10) {
                quality = ConnectionQuality.UNKNOWN;
            } else if (speed <= ((SamplingParams) getParams()).getBandwidthConstants().getPoorBandwidth()) {
                quality = ConnectionQuality.POOR;
            } else if (speed <= ((SamplingParams) getParams()).getBandwidthConstants().getModerateBandwidth()) {
                quality = ConnectionQuality.MODERATE;
            } else if (speed <= ((SamplingParams) getParams()).getBandwidthConstants().getGoodBandwidth()) {
                quality = ConnectionQuality.GOOD;
            } else {
                quality = ConnectionQuality.EXCELLENT;
            }
            return quality;
        }

    }

    private final BroadcastReceiver networkReceiver;

    /**
     * Last seen network type and mobile subtype, -1 when unknown. NetworkInfoListener compares
     * against them to decide whether a change calls for a new speed test.
     */
    private int connectionType = -1;
    private int subtype = -1;

    /**
     * One smoother for the lifetime of this manager, passed into every command, so averages carry
     * over between runs.
     */
    private final BandwidthSmoother bandwidthSmoother = new BandwidthSmoother();

    protected SpeedTestConnectionClassManager(Context context, SharedPreferencesCompat sharedPreferencesCompat) {
        super(context, sharedPreferencesCompat);
        // Set here so that a first Wi-Fi broadcast matching the current network does not start a
        // second test after the one run from start.
        connectionType = currentConnectionType();
        networkReceiver = new NetworkStateChangeReceiver(new NetworkInfoListener());
    }

    /**
     * Returns TYPE_WIFI for a connected Wi-Fi network and TYPE_MOBILE for any other connected
     * type. It returns -1 when there is no connectivity service or no connected or connecting
     * network.
     */
    private int currentConnectionType() {
        int currentType = -1;
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return currentType;
        }
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            currentType = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        }
        return currentType;
    }

    private void startSpeedTest() {
        runSpeedTest();
    }

    private void runSpeedTest() {
        // Thresholds are read from the repository configuration on every run, so a configuration
        // change applies to the next test.
        BandwidthConstants bandwidthConstants = Locator.from(getContext()).locate(AbstractRepository.class).getConfiguration().getBandwidthConstants();
        final BandwidthSamplingCommand.SamplingParams params = new BandwidthSamplingCommand.SamplingParams(
                getContext().getString(R.string.speed_test_url), bandwidthSmoother, bandwidthConstants);
        final BandwidthSamplingCommand command = new BandwidthSamplingCommand(params);
        // Completion is observed on the main-thread executor and routed to onCommandComplete,
        // which ignores cancelled commands.
        command.execute(RequestArbiter.fromContext(getContext())).observe(CommandExecutors.mainThread(), new CommandObserverImpl<ConnectionQuality>(){
            @Override
            public void onComplete() {
                SpeedTestConnectionClassManager.this.onCommandComplete(command);
            }
        });
    }

    @Override
    public void refresh() {
        // Runs the base refresh first and then starts a new speed test; onForeground also comes
        // through here.
        super.refresh();
        runSpeedTest();
    }

    @Override
    public void start() {
        // A test is started before the receiver is registered, so a class is measured even if no
        // connectivity broadcast arrives.
        startSpeedTest();
        ReceiverRegistry.from(getContext())
                .register(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
        ((MailApplication) getContext().getApplicationContext()).getLifecycleHandler().addListener(this);
    }

    @Override
    public void stop() {
        ReceiverRegistry.from(getContext())
                .unregister(networkReceiver)
                .execute();
        ((MailApplication) getContext().getApplicationContext()).getLifecycleHandler().removeListener(this);
    }

    /**
     * Mobile updates rerun the test only when the subtype changes, and Wi-Fi updates only when
     * switching to Wi-Fi from another type. Switching to Wi-Fi resets subtype to -1, so returning
     * to mobile always reruns, even on the subtype seen before. Other network types are ignored. A
     * missing NetworkInfo resets both fields and sets UNKNOWN without a test.
     */
    private class NetworkInfoListener implements NetworkStateListener {

        @Override
        public void onNetworkStateChanged(final NetworkInfo info) {
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    connectionType = ConnectivityManager.TYPE_MOBILE;
                    if (info.getSubtype() != subtype) {
                        subtype = info.getSubtype();
                        runSpeedTest();
                    }
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (connectionType != info.getType()) {
                        subtype = -1;
                        connectionType = info.getType();
                        runSpeedTest();
                    }
                }
            } else {
                connectionType = -1;
                subtype = -1;
                setConnectionClass(ConnectionQuality.UNKNOWN);
            }
        }
    }

    @Override
    public void onCommandComplete(Command command) {
        if (!command.isCancelled()) {
            // The result is the ConnectionQuality returned by onExecute.
            setConnectionClass((ConnectionQuality) command.getResult());
        }
    }

    @Override
    public void onBackground(Activity activity) {
        //nothing
    }

    @Override
    public void onForeground(Activity activity) {
        refresh();
    }

    /**
     * Averages kbps samples: the first becomes the average, the next four give a running mean, and
     * later ones are blended in with weight 0.05, using integer truncation. For example, 100 then
     * 200 gives 150, and once five samples are in, a sample of 250 against an average of 150 gives
     * 155. Access is synchronized because one instance is shared by every run.
     */
    private static class BandwidthSmoother {

        private int sampleCount;
        private int average;

        public void addSample(int sample) {
            synchronized(this) {
                if (sampleCount == 0) {
                    average = sample;
                } else {
                    if (sampleCount < 5) { // simple rolling average until first 5 samples
                        average = (average * sampleCount + sample) / (sampleCount + 1);
                    } else {
                        average = (int) (0.05d * sample + 0.95 * average); // exponential smoothing
                    }
                }
                sampleCount++;
            }
        }

        public int getAverage() {
            synchronized(this) {
                return average;
            }
        }

        public void reset() {
            synchronized(this) {
                average = -1;
                sampleCount = 0;
            }
        }
    }

}
