/*
 * Holds the app's current Configuration and keeps it fresh. Construction picks a starting
 * configuration synchronously: first the local store, then the bundled etalon, then a built-in
 * default. If that one is outdated, a server request starts, and a delivered result replaces the
 * held configuration and is written back to the local store. Otherwise the request is an
 * already-completed future of the current configuration. Both fields are volatile because the
 * callback executor updates them while other threads read them.
 */
package ru.pelraro.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.AbstractRepository;
import ru.pelraro.config.sources.ConfigurationProvider;
import ru.pelraro.config.sources.EditableConfigurationProvider;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.CommandCallbacks;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CompletedFuture;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.AssertReporter;
import ru.pelraro.util.FreshnessChecker;
import ru.pelraro.util.LogFactory;
import ru.pelraro.util.UpgradeChecker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ConfigurationRepository")
public class ConfigurationRepository extends AbstractRepository {
    private static final Log log = Log.getLog(ConfigurationRepository.class);

    private volatile Configuration configuration;
    private volatile CommandCallbacks<Configuration> request;

    private final RequestArbiter arbiter;
    private final ConfigurationProvider etalonLoader;
    private final ConfigurationProvider actualLoader;
    private final EditableConfigurationProvider localStore;
    private final FreshnessChecker freshnessChecker;
    private final Context context;

    public ConfigurationRepository(Context context,
                                   ConfigurationProvider etalonLoader,
                                   EditableConfigurationProvider localStore,
                                   ConfigurationProvider actualLoader) {
        this(context, etalonLoader, localStore, actualLoader, new UpgradeChecker());
    }

    ConfigurationRepository(Context context, ConfigurationProvider etalonLoader,
                            EditableConfigurationProvider localStore, ConfigurationProvider actualLoader,
                            FreshnessChecker freshnessChecker) {
        this.context = context.getApplicationContext();
        this.etalonLoader = etalonLoader;
        this.localStore = localStore;
        this.actualLoader = actualLoader;
        this.arbiter = RequestArbiter.fromContext(this.context);
        this.freshnessChecker = freshnessChecker;

        // The field must be set before isOutdated and the request run, because the
        // completed-future branch and getConfiguration both read it.
        final Configuration configuration = loadConfiguration();
        setConfiguration(configuration);
        if (isOutdated(configuration)) {
            // Resets the stored request time to 0 just before a new server request starts.
            setLastRequestTime(this.context, 0);
            setRequest(requestActualConfiguration());//request actual configuration from server
            // This must follow setRequest, because observeActualConfiguration reads the request
            // field.
            observeActualConfiguration();
        } else {
            request = new CompletedFuture<>(this.configuration);
        }
    }

    private static final String PREFS_KEY_LAST_CONFIGURATION_REQUEST =
            "prefs_key_last_configuration_request";

    public static long getLastRequestTime(Context context) {
        // Returns -1 when no time has ever been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREFS_KEY_LAST_CONFIGURATION_REQUEST, -1);
    }

    public static void setLastRequestTime(Context context, long time) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(PREFS_KEY_LAST_CONFIGURATION_REQUEST, time).apply();
    }

    private Configuration loadConfiguration() {
        Configuration result = loadLocalConfiguration();
        if (result == null) {
            result = loadEtalonConfiguration();
            if (result == null) {
                //Fallback
                result = MailAppConfiguration.createDefault();
            }
        }
        return result;
    }

    @Nullable
    private Configuration loadLocalConfiguration() {
        Configuration result = null;
        try {
            // Waits at most one second. A timeout, like any other failure, yields null, and the
            // etalon is tried next.
            result = (Configuration) localStore.createConfigurationLoader().execute(arbiter).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.e("Unable to load local configuration", e);
        }
        return result;
    }

    private Configuration loadEtalonConfiguration() {
        Configuration result = null;
        try {
            // There is no timeout here, so the constructor blocks until the asset is read and
            // parsed. Failures are also sent to AssertReporter along with the app log.
            result = (Configuration) etalonLoader.createConfigurationLoader().execute(arbiter).get();
        } catch (InterruptedException | ExecutionException e) {
            log.e("Unable to load etalon configuration", e);
            new AssertReporter(context).report("Unable to load etalon configuration", e,
                    LogFactory.createAppLog(context));
        }
        return result;
    }

    private boolean isOutdated(Configuration configuration) {
        final long timeNow = System.currentTimeMillis();
        // Outdated when the checker demands a refresh or when issue time plus period is already
        // past. Example: issue 1000, period 500, now 1600 gives 1500 < 1600, so outdated. The
        // etalon command sets issue time 0, so an etalon configuration counts as outdated once now
        // exceeds its period.
        return freshnessChecker.isRefreshRequired(context) || configuration.getIssueTime() + configuration.getOutDatePeriod() < timeNow;
    }

    private CommandCallbacks<Configuration> requestActualConfiguration() {
        return actualLoader.createConfigurationLoader().execute(arbiter);
    }

    private void observeActualConfiguration() {
        // Callbacks run on the callback executor. A null server result goes to onError and leaves
        // the held configuration unchanged.
        request.observe(CommandExecutors.callbackExecutor(), new ConfigurationCallback() {
            @Override
            public void onConfigurationUpdated(Configuration configuration) {
                ConfigurationRepository.this.configuration = configuration;
                localStore.createConfigurationSaver(configuration).execute(arbiter);
            }
        });
    }

    @NonNull
    @Override
    public Configuration getConfiguration() {
        // Never null after construction, because loadConfiguration always ends with a default.
        return configuration;
    }

    @NonNull
    @Override
    public CommandCallbacks<Configuration> getRequest() {
        return request;
    }

    private void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    private void setRequest(CommandCallbacks<Configuration> request) {
        this.request = request;
    }
}
