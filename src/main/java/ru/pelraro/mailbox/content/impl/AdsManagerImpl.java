/*
 * Serves stored advertising content and ad event tracking for the data manager. Each load turns
 * the content description into a selection command through a visitor. getFromCache runs that
 * command on the calling thread and waits for it, while refresh and getMore submit it to the data
 * manager and report through the complete listener. Screen visits are kept in the app's default
 * shared preferences. Trackers gather the tracking URLs of their statistics for each recorded
 * event and hand them to a command that calls them on the network executor.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsLinkTracker;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AdsTracker;
import ru.pelraro.mailbox.content.Advertising;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.AdvertisingFactory;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The ads of the data manager: loads stored advertising content for a location, counts the visits
 * of screens that show ads, and calls the tracking URLs of the ad events.
 */
@LogConfig(logLevel = Level.D, logTag = "AdsManagerImpl")
class AdsManagerImpl extends BaseEntityManager<AdvertisingContent<?>, AdvertisingContentInfo> implements AdsManager {

    private static final Log LOG = Log.getLog(AdsManagerImpl.class);

    private final Context mContext;

    AdsManagerImpl(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    /**
     * The description picks the command itself by accepting the visitor, so each kind of
     * description gets its own selection.
     */
    private Command<?, ?> createSelectCommand(AdvertisingContentInfo info) {
        return info.acceptVisitor(new SelectAdvertisingCommandVisitor(mContext));
    }

    /**
     * Runs the selection of the stored content at once and gives what it found.
     */
    @Override
    public EntityLoader<List<AdvertisingContent<?>>, ?> getFromCache(AdvertisingContentInfo info) {
        // The new loader's limit starts at zero, so unless limit() is called it returns every row
        // found.
        return new FromCacheLoader<AdvertisingContentInfo, AdvertisingContent<?>, FromCacheLoader<AdvertisingContentInfo, AdvertisingContent<?>, ?>>(mContext, getDataManager(), info) {
            @Override
            @SuppressWarnings("unchecked")
            protected List<AdvertisingContent<?>> loadInternal() {
                List<AdvertisingContent<?>> contents = new ArrayList<>();
                try {
                    // get() blocks the calling thread until the selection command ends.
                    Object result = createSelectCommand(mQueryParam).execute(RequestArbiter.fromContext(mContext)).get();
                    // A failed response, or a result of any other type, leaves the list empty
                    // rather than throwing.
                    if (result instanceof AsyncDbHandler.CommonResponse && !((AsyncDbHandler.CommonResponse<?, ?>) result).isFailed()) {
                        AsyncDbHandler.CommonResponse<?, ?> response = (AsyncDbHandler.CommonResponse<?, ?>) result;
                        // A list answer wins over a single item, and an item that is not
                        // advertising content is dropped.
                        if (response.getList() != null) {
                            contents.addAll((List<AdvertisingContent<?>>) response.getList());
                        } else if (response.getItem() instanceof AdvertisingContent) {
                            contents.add((AdvertisingContent<?>) response.getItem());
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so callers further up still see it; the list
                    // gathered so far, which is empty here, is returned.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    LOG.e("Cannot select advertising content", e);
                }
                return limit(contents);
            }

            // Cuts the list only when the limit is positive and smaller than its size. With 5
            // items, limit 3 gives a new list of the first 3, and limit 0 or 8 gives the same list
            // back.
            private List<AdvertisingContent<?>> limit(List<AdvertisingContent<?>> contents) {
                return mLimit > 0 && mLimit < contents.size() ? new ArrayList<>(contents.subList(0, mLimit)) : contents;
            }
        };
    }

    /**
     * Selects the stored content; the complete listener gets the selecting command.
     */
    @Override
    public EntityLoader<Void, ?> refresh(AdvertisingContentInfo info) {
        return new SelectLoader(mContext, getDataManager(), info);
    }

    @Override
    public EntityLoader<Void, ?> getMore(AdvertisingContentInfo info, int offset) {
        return new SelectLoader(mContext, getDataManager(), info);
    }

    @Override
    public void visitScreen(Screen screen) {
        // Screen keeps its visit state in the app's default shared preferences, which outlast the
        // process; shouldShowAds reads that same store.
        screen.visited(getPreferences());
    }

    @Override
    public boolean shouldShowAds(Screen screen, BannersContent content) {
        return screen.shouldShow(getPreferences(), content);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public AdsLinkTracker tracker(final String url) {
        // Each call to open sends the one URL given here again, then opens the store page for the
        // package id.
        return new AdsLinkTracker() {
            @Override
            public AdsLinkTracker open(String externId) {
                // Submitted with no listener, so the activity starts at once, whatever the outcome
                // of the tracking call.
                getDataManager().submitRequest(new SendTrackingUrlsCommand(Arrays.asList(url)), null);
                mContext.startActivity(new PlayMarketIntentCreator(mContext).createIntentFromPackage(externId));
                return this;
            }
        };
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> tracker(List<AdsStatistic> stats) {
        return new TrackerImpl(mContext, getDataManager(), stats);
    }

    @Override
    public AdsTracker<? extends AdsTracker<?>> tracker(Advertising.Location location) {
        // Starts with no statistics, so only providers or contents added later give this tracker
        // any URLs.
        return new TrackerImpl(mContext, getDataManager(), new ArrayList<AdsStatistic>());
    }

    private class SelectLoader extends BaseEntityLoader<AdvertisingContentInfo, Void, SelectLoader> {

        SelectLoader(Context context, CommonDataManager dataManager, AdvertisingContentInfo info) {
            super(context, dataManager, info);
        }

        @Override
        protected Void loadInternal() {
            // Returns null at once; the outcome arrives through the complete listener and the
            // single-command callback when the submitted selection ends.
            mManager.submitRequest(createSelectCommand(mQueryParam), getCmdCompleteListener(), getSingleCommandCallback());
            return null;
        }

        @Override
        protected int countOfInternal() throws AccessibilityException {
            // Counts by running a fresh cached selection, which waits for the command, ignores
            // this loader's limit and runs its access checks again.
            return getFromCache(mQueryParam).load().size();
        }
    }

    /**
     * Collects the tracking URLs of the ad events of its statistics (those given and those of the
     * providers and contents named); open() and requestSync() call the URLs collected so far.
     */
    private static class TrackerImpl extends ActionBuilderImpl<TrackerImpl> implements AdsTracker<TrackerImpl> {

        /**
         * A copy of the list passed in, which grows as providers and contents are added; the
         * caller's list is never changed.
         */
        private final List<AdsStatistic> mStatistics;
        /**
         * Keeps insertion order: a URL named by several events or statistics is sent once per
         * sync, in the order it was first recorded.
         */
        private final Set<String> mUrls = new LinkedHashSet<>();

        TrackerImpl(Context context, CommonDataManager dataManager, List<AdsStatistic> statistics) {
            super(context, dataManager);
            mStatistics = new ArrayList<>(statistics);
        }

        @Override
        public TrackerImpl trackAdsProviders(AdsProvider... providers) {
            // Null providers and providers without statistics are skipped.
            for (AdsProvider provider : providers) {
                if (provider != null && provider.getStatistic() != null) {
                    mStatistics.addAll(provider.getStatistic());
                }
            }
            return this;
        }

        @Override
        public TrackerImpl trackAdsProvidersIds(Long... ids) {
            // A read failure ends the loop, so the ids after the failing one add nothing; an id
            // with no row gives a null provider, which is skipped.
            try {
                for (Long id : ids) {
                    AdsProvider provider = MailContentProvider.<AdsProvider, Long>getDao(getContext(), AdsProvider.class).queryForId(id);
                    trackAdsProviders(provider);
                }
            } catch (SQLException e) {
                LOG.e("Cannot read ads providers", e);
            }
            return this;
        }

        @Override
        public TrackerImpl trackBannersContent(long bannersContentId) {
            try {
                BannersContent content = MailContentProvider.getAdvertisingContentDao(getContext()).queryForId((int) bannersContentId);
                // A missing row or missing statistics adds nothing.
                if (content != null && content.getStatistics() != null) {
                    mStatistics.addAll(content.getStatistics());
                }
            } catch (SQLException e) {
                LOG.e("Cannot read banners content", e);
            }
            return this;
        }

        @Override
        public TrackerImpl injectError(int min) {
            return record(AdsStatistic.ActionType.INJECT_MIN_LETTER_ERROR);
        }

        @Override
        public TrackerImpl externalProviderError() {
            return record(AdsStatistic.ActionType.EXTERNAL_PROVIDER_ERROR);
        }

        @Override
        public TrackerImpl close() {
            return record(AdsStatistic.ActionType.CLOSEDBYUSER);
        }

        @Override
        public TrackerImpl showOnScroll() {
            return record(AdsStatistic.ActionType.SHOWNONSCROLL);
        }

        @Override
        public TrackerImpl open() {
            // The click is recorded, then everything gathered so far, earlier events included, is
            // sent at once.
            return record(AdsStatistic.ActionType.CLICK).requestSync();
        }

        @Override
        public TrackerImpl requestSync() {
            // Copies and then clears the set, so the next sync sends only URLs recorded after this
            // one; with nothing recorded, an empty command is still submitted.
            List<String> urls = new ArrayList<>(mUrls);
            mUrls.clear();
            getDataManager().submitRequest(new SendTrackingUrlsCommand(urls), getCmdCompleteListener());
            return this;
        }

        private TrackerImpl record(AdsStatistic.ActionType type) {
            // Only the statistics present at this moment give URLs; statistics added later add
            // none for events already recorded.
            mUrls.addAll(new AdvertisingFactory().getTrackingUrlsByType(mStatistics, type));
            return this;
        }
    }

    /**
     * Calls each tracking URL once; OK when every call was answered with a success code.
     */
    static class SendTrackingUrlsCommand extends Command<Collection<String>, CommandStatus<?>> {

        SendTrackingUrlsCommand(Collection<String> urls) {
            super(urls);
        }

        @Override
        protected CommandStatus<?> onExecute(CommandContext context) {
            // Starts true, so an empty collection counts as success.
            boolean allSent = true;
            for (String url : getParams()) {
                // The non-short-circuit &= still calls every URL after one has failed.
                allSent &= send(url);
            }
            return allSent ? new CommandStatus.OK<>() : new CommandStatus.ERROR<>();
        }

        private boolean send(String url) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Each call waits at most 15 s to connect and 15 s for the answer, so one URL can
                // hold the network executor for up to 30 s.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                // Any 2xx or 3xx answer counts: 204 or 302 passes, while 404 or 500 fails.
                return code >= 200 && code < 400;
            } catch (IOException e) {
                LOG.w("Tracking url " + url + " failed: " + e);
                return false;
            } finally {
                if (connection != null) {
                    // The connection is released in every case, including after a failed connect.
                    connection.disconnect();
                }
            }
        }

        @NonNull
        @Override
        protected CommandExecutor selectCodeExecutor(CommandContext context) {
            // Runs on the executor named NETWORK, not on the caller's thread.
            return context.getSingleCommandExecutor("NETWORK");
        }
    }
}
