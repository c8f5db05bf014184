/*
 * Two-step command group. The constructor queues a LoadAdvertisingCommand; onExecuteCommand,
 * called for each child, then either adds a StoreAdvertisingContent holding the loaded contents or
 * sets the final result. The store step deletes all stored ads and writes the new content inside
 * one ORMLite transaction, which rolls back if anything in it throws. The store command exists
 * only after a successful load, so the two steps cannot run out of order.
 */
package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.database.ClearAdsContentCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.LoadAdvertisingCommand;
import ru.pelraro.mailbox.content.AdsMailCategoryEntity;
import ru.pelraro.mailbox.content.AdsProvider;
import ru.pelraro.mailbox.content.AdsStatistic;
import ru.pelraro.mailbox.content.AdsWhitelistEntity;
import ru.pelraro.mailbox.content.AdvertisingBanner;
import ru.pelraro.mailbox.content.AdvertisingContent;
import ru.pelraro.mailbox.content.AdvertisingSettingsImpl;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.BannersContent;
import ru.pelraro.mailbox.content.Interstitial;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Loads the ad configuration of the active account from the server and stores it in place of the
 * stored one. The result is the server call's failure, or OK once the new content is stored.
 */
public class AdsSyncCommand extends CommandGroup {

    private final Context mContext;
    private final LoadAdvertisingCommand mRequest;
    /**
     * Null until the load succeeds; compared by identity in onExecuteCommand to tell the two steps
     * apart.
     */
    private StoreAdvertisingContent mStore;

    public AdsSyncCommand(Context context) {
        mContext = context;
        // Takes the mailbox context from CommonDataManager at construction, so the account is
        // fixed at that point.
        mRequest = new LoadAdvertisingCommand(context, CommonDataManager.from(context).getMailboxContext());
        addCommand(mRequest);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    protected <R> R onExecuteCommand(Command<?, R> command, CommandContext context) {
        // The parent runs the child; this override only inspects the result.
        R result = super.onExecuteCommand(command, context);
        if (command == mRequest) {
            // Success needs both an OK status and non-null data; an OK with null data takes the
            // failure branch.
            if (result instanceof CommandStatus.OK && ((CommandStatus.OK<?>) result).getData() != null) {
                LoadAdvertisingCommand.Result loaded = (LoadAdvertisingCommand.Result) ((CommandStatus.OK<?>) result).getData();
                // getContents is passed through a raw List to fit the store command's parameter
                // type.
                mStore = new StoreAdvertisingContent(mContext, (List) loaded.getContents());
                // Once this command has run, its result is handled in the mStore branch below.
                addCommand(mStore);
            } else {
                // A result that is not a CommandStatus, such as null, becomes a plain ERROR, so a
                // failed load always ends the group with a status.
                setResult(result instanceof CommandStatus ? result : new CommandStatus.ERROR<>());
            }
        } else if (command == mStore) {
            // OK only when statusOK accepts the store response. Otherwise the response's error
            // goes into the ERROR if the response is a CommonResponse, and null goes in if it is
            // not.
            setResult(DatabaseCommand2.statusOK(result) ? new CommandStatus.OK<>()
                    : new CommandStatus.ERROR<>(result instanceof AsyncDbHandler.CommonResponse
                    ? ((AsyncDbHandler.CommonResponse<?, ?>) result).getError() : null));
        }
        // The child's raw result is returned unchanged; the group's own outcome is set only
        // through setResult.
        return result;
    }

    /**
     * Replaces every stored ad with the given content: banner sets with their settings, banners,
     * providers, statistics, whitelist and categories, and interstitials with their providers and
     * statistics. The response counts the content objects stored.
     */
    static class StoreAdvertisingContent extends DatabaseCommand2<List<AdvertisingContent<?>>, BannersContent, Integer> {

        /**
         * The content list becomes the command's params, which request iterates through getParams.
         */
        StoreAdvertisingContent(Context context, List<AdvertisingContent<?>> content) {
            super(context, BannersContent.class, content);
        }

        @Override
        public AsyncDbHandler.CommonResponse<BannersContent, Integer> request(final Dao<BannersContent, Integer> dao) throws SQLException {
            // Clearing and all the inserts run in one transaction; if any step throws,
            // callInTransaction rolls back and rethrows it as an SQLException.
            int stored = TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // Clears first, so the new rows replace the old ones instead of adding to
                    // them.
                    new ClearAdsContentCommand(getContext()).request(dao);
                    int count = 0;
                    for (AdvertisingContent<?> content : getParams()) {
                        // Items of any other type are skipped and not counted. For example, two
                        // banner sets, one interstitial and one other item give a count of 3.
                        if (content instanceof BannersContent) {
                            storeBanners(dao, (BannersContent) content);
                            count++;
                        } else if (content instanceof Interstitial) {
                            storeInterstitial((Interstitial) content);
                            count++;
                        }
                    }
                    return count;
                }
            });
            return new AsyncDbHandler.CommonResponse<>(stored);
        }

        private void storeBanners(Dao<BannersContent, Integer> dao, BannersContent content) throws SQLException {
            // The banner set is created first, so its row exists before its settings are stored.
            dao.create(content);
            AdvertisingSettingsImpl settings = content.getSettings();
            if (settings != null) {
                create(AdvertisingSettingsImpl.class, settings);
                // Written again after the settings row is created, so the set's row reflects the
                // settings as now stored.
                dao.update(content);
            }
            // Each banner is stored before its providers and statistics.
            for (AdvertisingBanner banner : content.getBanners()) {
                create(AdvertisingBanner.class, banner);
                storeProviders(banner.getAdsProviders());
                createAll(AdsStatistic.class, banner.getStatistics());
            }
            createAll(AdsStatistic.class, content.getStatistics());
            createAll(AdsWhitelistEntity.class, content.getWhitelist());
            createAll(AdsMailCategoryEntity.class, content.getMailCategories());
        }

        private void storeInterstitial(Interstitial interstitial) throws SQLException {
            create(Interstitial.class, interstitial);
            storeProviders(interstitial.getProviders());
            createAll(AdsStatistic.class, interstitial.getStatistics());
        }

        private void storeProviders(Collection<AdsProvider> providers) throws SQLException {
            // A null collection is skipped, and an empty one writes nothing.
            if (providers == null) {
                return;
            }
            for (AdsProvider provider : providers) {
                create(AdsProvider.class, provider);
                createAll(AdsStatistic.class, provider.getStatistic());
            }
        }

        /**
         * The unchecked cast lets this one helper create a row of any type through the DAO that
         * getDao returns for that type.
         */
        @SuppressWarnings("unchecked")
        private <E> void create(Class<E> type, E row) throws SQLException {
            ((Dao<E, Object>) getDao(type)).create(row);
        }

        private <E> void createAll(Class<E> type, Collection<E> rows) throws SQLException {
            // A null collection is skipped, and an empty one writes nothing.
            if (rows == null) {
                return;
            }
            for (E row : rows) {
                create(type, row);
            }
        }
    }
}
