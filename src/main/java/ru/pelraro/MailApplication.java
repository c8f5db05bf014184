/*
 * Builds the app's object graph at process start. onCreate registers services in the Locator by
 * class and runs SetUpStep objects synchronously, so anything a step or constructor looks up must
 * be registered earlier. The file cache comes before logging; the arbiter, scheduler, session
 * tracker and configuration repository come before behaviour and analytics. The push updater comes
 * before updatePushTransport, and the configuration before the network and job scheduling that
 * read it. The instance also keeps state that other code reads later: the lifecycle handler, the
 * account wrapper, the remote resources, the permission history and the upgrade flag.
 */
package ru.pelraro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.my.mail.R;

import java.util.concurrent.TimeUnit;

import ru.pelraro.appwall.AppwallManager;
import ru.pelraro.appwall.MyTargetAdsManager;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.LoadActualConfigurationCommand;
import ru.pelraro.config.LoadEtalonConfigurationCommand;
import ru.pelraro.config.RefreshConfigurationCommand;
import ru.pelraro.config.sources.ConfigurationProvider;
import ru.pelraro.config.sources.EditableConfigurationProvider;
import ru.pelraro.fragments.mailbox.ItemViewFactory;
import ru.pelraro.mailapp.links.LinkResolver;
import ru.pelraro.mailapp.markdown.MarkdownConverter;
import ru.pelraro.mailapp.markdown.context.EntityContext;
import ru.pelraro.mailapp.navigation.Navigator;
import ru.pelraro.mailapp.subscription.EmptySubscriptionProvider;
import ru.pelraro.mailapp.subscription.SubscriptionProvider;
import ru.pelraro.mailbox.arbiter.ExecutorFactory;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.UpdateConfigurationOnDiskCommand;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.HtmlFormatter;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.PermissionAccess;
import ru.pelraro.mailbox.content.cache.MailResources;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherManager;
import ru.pelraro.mailbox.content.update.service.ShrinkAlarmReceiver;
import ru.pelraro.sound.SoundService;
import ru.pelraro.sync.PollLocalPushesJob;
import ru.pelraro.sync.SendRadarLogsJob;
import ru.pelraro.util.CachedOnlineChecker;
import ru.pelraro.util.DetachableCache;
import ru.pelraro.util.DetachableRegistry;
import ru.pelraro.util.OnlineChecker;
import ru.pelraro.util.Reporter;
import ru.pelraro.util.RunCounter;
import ru.pelraro.util.SoundAnalyticsReporter;
import ru.pelraro.util.UpgradeChecker;
import ru.pelraro.util.analytics.NetworkAnalyticsService;
import ru.pelraro.util.analytics.SessionTracker;
import ru.pelraro.util.analytics.StorageAnalyticsJob;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.LocalPushPollingStrategy;
import ru.pelraro.util.push.LocalPushPollingStrategyDefault;
import ru.pelraro.util.push.PushFactory;
import ru.pelraro.util.push.PushMessagesTransport;
import ru.pelraro.util.push.PushUpdater;
import ru.pelraro.util.push.gcm.GcmPushFactory;
import ru.pelraro.util.scheduling.CompositeJobScheduler;
import ru.pelraro.util.scheduling.JobParams;
import ru.pelraro.util.scheduling.JobScheduler;
import ru.pelraro.util.scheduling.JobSchedulerFactory;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.lifecycle.ApplicationLifecycleHandler;

/**
 * The application: runs the set-up steps in the order their code needs and registers in the
 * Locator every service the rest of the app looks up.
 */
@LogConfig(logLevel = Level.D, logTag = "MailApplication")
public class MailApplication extends Application {

    /**
     * Name of the configuration file kept in app storage, read by RefreshConfigurationCommand and
     * written by UpdateConfigurationOnDiskCommand.
     */
    private static final String CONFIGURATION_FILE = "configuration.json";
    /**
     * Name passed to LoadEtalonConfigurationCommand for the packaged configuration; equal in value
     * to CONFIGURATION_FILE but used only by the etalon provider.
     */
    private static final String ETALON_CONFIGURATION_ASSET = "configuration.json";

    private ApplicationLifecycleHandler mLifecycleHandler;
    /**
     * Volatile, so a value written through the setter on one thread is visible to readers on any
     * other.
     */
    private volatile AccountManagerWrapper mAccountManagerWrapper;
    /**
     * Null until setMailResources is called; until then getResources falls back to the packaged
     * resources.
     */
    private volatile MailResources mMailResources;
    private PushFactory mPushFactory;
    private PushMessagesTransport mPushTransport;
    private PermissionAccess.History mPermissionsAccessHistory;
    /**
     * Computed once in onCreate; getAppUpgraded returns this same answer for the whole process.
     */
    private boolean mAppUpgraded;

    public interface SetUpStep {
        void setUp(MailApplication application);
    }

    public static MailApplication from(Context context) {
        // Casts the application context, so it only works in a process whose Application is this
        // class; any other throws ClassCastException.
        return (MailApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Locator locator = getLocator();
        mLifecycleHandler = new ApplicationLifecycleHandler();
        // Registered at the top of onCreate, before any activity of this process is created, so
        // the handler's listeners see every activity event.
        registerActivityLifecycleCallbacks(mLifecycleHandler);
        mAppUpgraded = new UpgradeChecker().isRefreshRequired(this);
        // each start is a run, and the first run of a day a day of use: the plates' show rules count them
        RunCounter.incrementRunCounts(this);
        RunCounter.incrementDucCounter(this);
        mPermissionsAccessHistory = new PermissionAccess.History(this);

        // Logging writes into the logs directory of the file cache.
        AttachFileCache fileCache = new AndroidDirectoryRepository(this);
        // The same instance serves lookups through AttachFileCache.from and backs the Checker, so
        // both see the same allowed and restricted paths.
        locator.register(AttachFileCache.class, fileCache);
        locator.register(Checker.class, createPathChecker(fileCache));
        runStep(new LoggingSetUp());
        // The account manager wrapper must exist before the image loaders.
        runStep(new AccountManagerSetUp());
        runStep(new AsyncTaskClassVerifier());
        runStep(new SetUpFacebookSdk());

        // The configuration repository loads through the arbiter; behaviour params and analytics
        // read the configuration.
        locator.register(RequestArbiter.class, new RequestArbiter(this, new ExecutorFactory()));
        locator.register(DetachableCache.class, new DetachableRegistry());
        locator.register(JobScheduler.class, new CompositeJobScheduler(new JobSchedulerFactory(this), false));
        // The session counts this process's traffic from its first request; once analytics is up,
        // the previous process's session is reported.
        SessionTracker sessionTracker = new SessionTracker(this);
        // Registered early so later steps can locate it; this same instance is also wrapped around
        // the crash handler and given to SoundAnalyticsReporter.
        locator.register(SessionTracker.class, sessionTracker);
        locator.register(AbstractRepository.class, createConfigurationRepository());
        runStep(new BehaviorSetUp());
        runStep(new AnalyticsSetUp());
        sessionTracker.flushToPreferences();
        // Only an existing default handler is wrapped; when none is set, no handler is installed
        // at all.
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (crashHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(sessionTracker.wrapUncaughtHandler(crashHandler));
        }

        locator.register(ImageLoaderRepository.class, new ImageLoaderRepositoryImpl(this));
        // The snippet length range comes from the min and max integer resources; getResources here
        // returns MailResources if a set-up step has already installed them.
        locator.register(RangePair.class, new RangePair(getResources().getInteger(R.integer.snippet_length_min),
                getResources().getInteger(R.integer.snippet_length_max)));
        locator.register(SendProgressHolder.class, new SendProgressHolder());
        // The push filters' observer is set up by the data manager step, which looks this up.
        locator.register(PushFilterKey.class, new PushFilterKey(this));
        runStep(new SetUpDataManager());
        runStep(new UtilitySetUp());

        PinValidationService pinValidationService = new PinValidationService(this);
        locator.register(PinValidationService.class, pinValidationService);
        // The pin listener joins the lifecycle handler registered earlier, so it receives activity
        // events from here on.
        mLifecycleHandler.addListener(pinValidationService.createListener());

        locator.register(PrefetcherManager.class, new PrefetcherManager(this));
        locator.register(LocalPushPollingStrategy.class, new LocalPushPollingStrategyDefault());
        locator.register(OnlineChecker.class, new CachedOnlineChecker(this));
        SoundService soundService = new SoundService(this);
        locator.register(SoundService.class, soundService);
        // Shares the session tracker and sound service registered above rather than creating new
        // ones.
        locator.register(Reporter.class, new SoundAnalyticsReporter(this, sessionTracker, soundService));
        locator.register(HtmlFormatter.class, new HtmlFormatter());
        locator.register(ItemViewFactory.class, new ItemViewFactory.Default());
        locator.register(AppwallManager.class, new MyTargetAdsManager(this));
        locator.register(SubscriptionProvider.class, new EmptySubscriptionProvider());
        locator.register(Navigator.class, new Navigator());
        locator.register(LinkResolver.class, new LinkResolver(this));
        // One EntityContext is both registered and handed to MarkdownConverter, so lookups and the
        // converter share it.
        EntityContext entityContext = new EntityContext(this);
        locator.register(EntityContext.class, entityContext);
        locator.register(MarkdownConverter.class, new MarkdownConverter(entityContext));

        // Activates the composite manager, which in turn activates all three sources and starts
        // reporting a quality.
        registerConnectionClassManagers(locator);
        // Must follow the repository registration, since it reads the sampling period from the
        // configuration.
        startNetworkStatistics();

        mPushFactory = new GcmPushFactory();
        // The transport is created once and kept in mPushTransport; the updater registered next is
        // built around this same transport.
        mPushTransport = mPushFactory.createTransport(this);
        locator.register(PushUpdater.class, mPushFactory.createUpdater(this, mPushTransport));
        // Needs the PushUpdater registered on the line above, which it locates.
        updatePushTransport();
        // Scheduled last; it reads the configuration from the repository registered earlier.
        scheduleBackgroundJobs(locator.locate(JobScheduler.class));
    }

    /**
     * The periodic work: the daily database shrink alarm and storage statistics, the radar upload
     * while the radar is on, and polling for new mail when the configuration gives its period.
     */
    private void scheduleBackgroundJobs(JobScheduler scheduler) {
        // The first shrink alarm goes off one day from now by the wall clock and then repeats
        // every day.
        new ShrinkAlarmReceiver().setAlarm(this, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY);
        // setDelay takes seconds: TimeUnit.DAYS.toSeconds(1) is 86400, which fits in an int.
        scheduler.schedule(new JobParams.Builder(new StorageAnalyticsJob()).setPeriodic()
                .setDelay((int) TimeUnit.DAYS.toSeconds(1)).build());
        Configuration configuration = AbstractRepository.from(this).getConfiguration();
        // The radar job is built even when radar stats are off, because its id is needed to cancel
        // an earlier schedule.
        JobParams radar = new JobParams.Builder(new SendRadarLogsJob()).setPeriodic().setNetworkRequired().build();
        // Decided on every onCreate, so a change of the flag in the configuration takes effect at
        // the next process start.
        if (configuration.isRadarStatsEnabled()) {
            scheduler.schedule(radar);
        } else {
            scheduler.cancel(radar.getId());
        }
        JobParams poll = new JobParams.Builder(new PollLocalPushesJob()).setPeriodic()
                .setDelay(configuration.getLocalPushesFetchPeriodSeconds()).setNetworkRequired().setDataManagerRequired().build();
        // A period of 0 or less cancels polling; a period of 900, for example, schedules a
        // periodic job with a 900-second delay that waits for network and the data manager.
        if (configuration.getLocalPushesFetchPeriodSeconds() > 0) {
            scheduler.schedule(poll);
        } else {
            scheduler.cancel(poll.getId());
        }
    }

    /**
     * Runs the step at once on the calling thread, so steps finish in the order onCreate lists
     * them.
     */
    private void runStep(SetUpStep step) {
        step.setUp(this);
    }

    private static Checker createPathChecker(final AttachFileCache fileCache) {
        return new Checker() {
            @Override
            public boolean contains(String path) {
                // Delegates on every call, keeping no state of its own.
                return fileCache.isPathRestricted(path);
            }
        };
    }

    /**
     * Builds three configuration sources for ConfigurationRepository: the packaged etalon, the
     * local file that can be read and rewritten, and the actual configuration loaded by
     * LoadActualConfigurationCommand. Each provider returns a new Command on each call.
     */
    private AbstractRepository createConfigurationRepository() {
        final Context context = this;
        ConfigurationProvider etalon = new ConfigurationProvider() {
            @Override
            public Command createConfigurationLoader() {
                return new LoadEtalonConfigurationCommand(context, ETALON_CONFIGURATION_ASSET);
            }
        };
        EditableConfigurationProvider local = new EditableConfigurationProvider() {
            @Override
            public Command createConfigurationLoader() {
                return new RefreshConfigurationCommand(context, CONFIGURATION_FILE);
            }

            @Override
            public Command createConfigurationSaver(Configuration configuration) {
                return new UpdateConfigurationOnDiskCommand(context, configuration, CONFIGURATION_FILE);
            }
        };
        ConfigurationProvider actual = new ConfigurationProvider() {
            @Override
            public Command createConfigurationLoader() {
                return new LoadActualConfigurationCommand(context);
            }
        };
        return new ConfigurationRepository(this, etalon, local, actual);
    }

    private void registerConnectionClassManagers(Locator locator) {
        // One preferences wrapper is shared by all three sources.
        SharedPreferencesCompat preferences = new SharedPreferencesCompat(PreferenceManager.getDefaultSharedPreferences(this));
        FacebookConnectionClassManager facebook = new FacebookConnectionClassManager(this, preferences);
        SpeedTestConnectionClassManager http = new SpeedTestConnectionClassManager(this, preferences);
        NetworkStateConnectionClassManager hardware = new NetworkStateConnectionClassManager(this, preferences);
        // The argument order is library, speed test, network type; the composite itself checks the
        // speed test first.
        CompositeConnectionClassManager composite = new CompositeConnectionClassManager(facebook, http, hardware);
        locator.register(FacebookConnectionClassManager.class, facebook);
        locator.register(SpeedTestConnectionClassManager.class, http);
        locator.register(NetworkStateConnectionClassManager.class, hardware);
        // The composite is registered under both ConnectionClassManager and
        // ConnectionQualityProvider, so both lookups return the same object and its combined
        // quality.
        locator.register(ConnectionClassManager.class, composite);
        locator.register(ConnectionQualityProvider.class, composite);
        // Activated after every registration; activate() calls start(), which activates the three
        // sources in turn.
        composite.activate();
    }

    /**
     * The network statistics service samples the connection classes from now on and sends its
     * statistics once per sampling period of the configuration.
     */
    private void startNetworkStatistics() {
        // The service receives the action "init" first, on every process start.
        startService(new Intent(this, NetworkAnalyticsService.class).setAction("init"));
        // Seconds to milliseconds: a period of 600 becomes 600000 ms, used both as the first delay
        // and as the repeat interval.
        long period = TimeUnit.SECONDS.toMillis(getLocator().locate(AbstractRepository.class)
                .getConfiguration().getConnectionSamplingPeriodSeconds());
        // A period of 0 or less sets no alarm.
        if (period > 0) {
            // Request code 0 and FLAG_UPDATE_CURRENT make each process start reuse the same
            // PendingIntent, so the new alarm replaces the earlier one instead of adding another.
            PendingIntent sendStats = PendingIntent.getService(this, 0,
                    new Intent(this, NetworkAnalyticsService.class).setAction("com.my.mail.send_stats"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake the device, and the inexact
            // alarm may be batched with others by the system.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + period,
                    period, sendStats);
        }
    }

    public Locator getLocator() {
        return Locator.from(this);
    }

    public ApplicationLifecycleHandler getLifecycleHandler() {
        return mLifecycleHandler;
    }

    public AccountManagerWrapper getAccountManagerWrapper() {
        return mAccountManagerWrapper;
    }

    public void setAccountManagerWrapper(AccountManagerWrapper accountManagerWrapper) {
        mAccountManagerWrapper = accountManagerWrapper;
    }

    /**
     * Once set, the app's resources are these, which take strings and drawables from the remote
     * configuration over the packaged ones.
     */
    public void setMailResources(MailResources mailResources) {
        mMailResources = mailResources;
    }

    @Override
    public Resources getResources() {
        // Reads the volatile field once, so the null check and the returned value see the same
        // object even if another thread sets it in between.
        MailResources resources = mMailResources;
        return resources != null ? resources : super.getResources();
    }

    public CommonDataManager getDataManager() {
        return CommonDataManager.from(this);
    }

    public MailboxContext getMailboxContext() {
        return getDataManager().getMailboxContext();
    }

    public PushMessagesTransport getPushTransport() {
        return mPushTransport;
    }

    /**
     * Registers or unregisters push for the accounts, as the transport's availability says.
     */
    public void updatePushTransport() {
        // Works only after onCreate has registered the PushUpdater; callers may run it again later
        // to re-evaluate push for the accounts.
        getLocator().locate(PushUpdater.class).update();
    }

    public PermissionAccess.History getPermissionsAccessHistory() {
        return mPermissionsAccessHistory;
    }

    public boolean getAppUpgraded() {
        return mAppUpgraded;
    }
}
