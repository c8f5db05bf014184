/*
 * Runs mail searches for the mailbox in two ways: reading matches straight from the in-memory
 * headers cache, and loading pages through a local database search plus a server search request.
 * getFromCache builds an index query from the search object and from the folders the user may not
 * read, while refresh and getMore wire the same local and server commands into their loaders. The
 * completion handlers write counts back onto the search held by the load parameters, put local
 * hits into the cache, stop the loading timers and notify observers of the message content URI.
 * getTotalCount turns those counts into the total the lists report.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.PushFilterKey;
import ru.pelraro.fragments.mailbox.MailboxLoadingIndicator;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.FolderLogin;
import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.SearchQueryVisitor;
import ru.pelraro.mailbox.cmd.database.SearchLocalCommand;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.cmd.ResultCommand;
import ru.pelraro.mailbox.cmd.server.CommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.cmd.server.ServerRequestCommand;
import ru.pelraro.mailbox.cmd.server.CompositeCommand;
import ru.pelraro.mailbox.cmd.LoadItemsCommand;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.cache.CacheIndexField;
import ru.pelraro.mailbox.content.cache.IndexField;
import ru.pelraro.mailbox.content.cache.IndexQuery;
import ru.pelraro.mailbox.content.cache.Query;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SearchLoader")
class SearchLoader extends BaseEntityManager<MailMessage, MailboxSearch> {
    private static final Log LOG = Log.getLog(SearchLoader.class);

    /**
     * Application context taken from the data manager, used to build commands, reach the loading
     * timers and send analytics.
     */
    private final Context mContext;

    SearchLoader(CommonDataManager dataManager) {
        super(dataManager);
        mContext = dataManager.getApplicationContext();
    }

    @Override
    public EntityManager.EntityLoader<List<MailMessage>, ?> getFromCache(MailboxSearch query) throws AccessibilityException {
        // Reads matches synchronously from the headers cache instead of issuing commands, and
        // returns an empty list when the built query has too few conditions to count as
        // configured.
        return new FromCacheLoader<MailboxSearch, MailMessage, FromCacheLoader<MailboxSearch, MailMessage, ?>>(mContext, getDataManager(), query) {
            @Override
            protected List<MailMessage> loadInternal() throws AccessibilityException {
                String login = getMailboxContext().getProfile().getLogin();
                // The search turns itself into a builder through a visitor made with the profile's
                // login; restricted-folder exclusions are appended before build() so they become
                // part of the query, and the loader's limit caps the size of the result.
                IndexQuery.Builder builder = mQueryParam.acceptVisitor(new SearchQueryVisitor(login)).getBuilder();
                appendRestrictedFolderParams(builder);
                IndexQuery indexQuery = builder.limit(mLimit).build();
                return isQueryConfigured(indexQuery) ? mManager.getCache().getMailHeadersCache().query(indexQuery) : Collections.<MailMessage>emptyList();
            }

            // A real folder is excluded when it is access-restricted and has either no stored
            // folder login or a stored login with a non-empty password; a restricted folder whose
            // stored password is empty stays searchable, and an unrestricted folder is never
            // excluded.
            private void appendRestrictedFolderParams(IndexQuery.Builder builder) throws AccessibilityException {
                List<MailBoxFolder> folders = getDataManager().getRealFolders(getAccessCallBackHolder());
                MailboxContext context = getDataManager().getMailboxContext();
                for (MailBoxFolder folder : folders) {
                    FolderLogin folderLogin = context.getFolderLogin(folder.getId());
                    if (folder.isAccessRestricted() && (folderLogin == null || !TextUtils.isEmpty(folderLogin.getPassword()))) {
                        builder.andNot(CacheIndexField.FOLDER, folder.getId());
                    }
                }
            }

            // Configured means more than one AND condition, more than one AND-NOT condition, or
            // any OR or OR-NOT condition; a query with a single AND condition and nothing else
            // fails, so loadInternal returns an empty list without touching the cache. Exclusions
            // added by appendRestrictedFolderParams count toward the AND-NOT total.
            private boolean isQueryConfigured(Query<IndexField<?, ?>> indexQuery) {
                return indexQuery.getAndParams().size() > 1
                        || indexQuery.getOrParams().size() > 0
                        || indexQuery.getOrNotParams().size() > 0
                        || indexQuery.getAndNotParams().size() > 1;
            }
        };
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> refresh(MailboxSearch mailboxSearch) {
        return new RefreshLoader<MailboxSearch, MailMessage>(mContext, getDataManager(), mailboxSearch) {
            @Override
            <V> void onLocalCmdCompleted(LoadMailsParams<MailboxSearch> params, V result) {
                // The cast matches the MailMessage and Integer types of the DatabaseCommand2 that
                // createLocalCmd returns.
                localSearchCompleted(params, (AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
            }

            @Override
            void onSyncCompleted(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
                syncCmdCompleted(params, command);
            }

            @Override
            ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<MailboxSearch> loadParams, RequestInitiator requestInitiator) {
                // The server search is built through PushFilterKey for the application context and
                // tagged with the initiator the loader passes in.
                return PushFilterKey.from(SearchLoader.this.mContext).withInitiator(requestInitiator).createSearchCommand(loadParams);
            }

            @Override
            DatabaseCommand2<LoadMailsParams<MailboxSearch>, MailMessage, Integer> createLocalCmd(LoadMailsParams<MailboxSearch> loadParams) {
                return new SearchLocalCommand(SearchLoader.this.mContext, loadParams);
            }

            @Override
            public int countOfInternal() {
                // Lists get the estimate from getTotalCount rather than the raw server count.
                return getTotalCount(mQueryParam);
            }
        };
    }

    @Override
    public EntityManager.EntityLoader<Void, ?> getMore(MailboxSearch mailboxSearch, int loadedCount) {
        return new SearchGetMoreLoader(mContext, getDataManager(), mailboxSearch, loadedCount) {
            @Override
            public int countOfInternal() {
                int totalCount = getTotalCount(mQueryParam);
                LOG.d("total count : " + totalCount);
                return totalCount;
            }

            @Override
            <V> void onLocalCmdCompleted(LoadMailsParams<MailboxSearch> params, V result) {
                localSearchCompleted(params, (AsyncDbHandler.CommonResponse<MailMessage, Integer>) result);
            }

            @Override
            void onSyncCompleted(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
                syncCmdCompleted(params, command);
            }

            @Override
            ResultCommand<?, ?, ?> createSyncCmd(LoadMailsParams<MailboxSearch> loadParams, RequestInitiator requestInitiator) {
                return PushFilterKey.from(SearchLoader.this.mContext).withInitiator(requestInitiator).createSearchCommand(loadParams);
            }

            @Override
            DatabaseCommand2<LoadMailsParams<MailboxSearch>, MailMessage, Integer> createLocalCmd(LoadMailsParams<MailboxSearch> loadParams) {
                return new SearchLocalCommand(SearchLoader.this.mContext, loadParams);
            }
        };
    }

    /**
     * On an OK result the first returned item is taken as the updated search, its server count is
     * copied onto the search held by the params, which getTotalCount later reads, and a result
     * analytic is sent; any other result is only logged. The server timer is stopped and message
     * observers notified on both paths.
     */
    private void syncCmdCompleted(LoadMailsParams<MailboxSearch> params, Command<?, ?> command) {
        if (command.getResult() instanceof CommandStatus.OK) {
            LoadItemsCommand.CommandResultData commandResultData = (LoadItemsCommand.CommandResultData) ((CommandStatus.OK) command.getResult()).getData();
            MailboxSearch search = (MailboxSearch) commandResultData.getItems().get(0);
            params.getContainerId().setServerItemsCount(search.getServerItemsCount());
            new SearchResultAnalytic(search).send(mContext);
        } else {
            LOG.d("cmd : " + command + " reuslt : " + command.getResult());
        }
        MailboxLoadingIndicator.from(mContext).getServerSearchTimer().stop();
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    /**
     * The hits come to the headers cache, which the search's list reads, each as brought by this
     * search. A failed local search leaves the loaded count as it was; the timer is still stopped
     * and observers still notified.
     */
    private void localSearchCompleted(LoadMailsParams<MailboxSearch> params, AsyncDbHandler.CommonResponse<MailMessage, Integer> response) {
        if (!response.isFailed()) {
            params.getContainerId().setLoadedItemsCount(response.getCount());
            for (MailMessage message : response.getList()) {
                message.setAuthor(params.getContainerId());
            }
            getDataManager().getCache().putAll(response.getList());
        }
        MailboxLoadingIndicator.from(mContext).getLocalSearchTimer().stop();
        getDataManager().notifyResourceChanged(MailMessage.getContentUri(params.getAccount()));
    }

    /**
     * For example, a server count of 0 with 25 loaded gives 35, a server count of 0 with nothing
     * loaded gives 0, and a server count of 40 gives 40 whatever the loaded count.
     */
    public int getTotalCount(MailboxSearch search) {
        // while the server count is unknown, report more than already loaded
        return search.getServerItemsCount() == 0 && search.getLoadedItemsCount() > 0 ? search.getLoadedItemsCount() + 10 : search.getServerItemsCount();
    }

    /**
     * Sends one result event for a finished server search; the filter values come from
     * SearchAnalyticBase methods that read the search returned by getMailboxSearch.
     */
    private static class SearchResultAnalytic extends SearchAnalyticBase {

        private final MailboxSearch mMailboxSearch;

        public SearchResultAnalytic(MailboxSearch mailboxSearch) {
            mMailboxSearch = mailboxSearch;
        }

        @Analytics
        public void send(Context context) {
            // A LinkedHashMap keeps the parameters in the order they are put.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("result", String.valueOf(hasResult()));
            params.put("tab", String.valueOf(getTab()));
            params.put("unread", String.valueOf(getUnread()));
            params.put("attach", String.valueOf(getAttach()));
            params.put("date", String.valueOf(getDate()));
            params.put("folder", String.valueOf(getFolder()));
            params.put("category", String.valueOf(getCategory()));
            // For a context marked AnalyticsExempt the parameters are built but nothing is logged.
            if (!(context instanceof AnalyticsExempt)) {
                AnalyticsTracker.from(context).logEvent("Search_Result", params);
            }
        }

        @Override
        protected MailboxSearch getMailboxSearch() {
            return mMailboxSearch;
        }
    }

    /**
     * Loads one more page of a search starting after the hits already loaded; subclasses supply
     * the local and server commands and the handling of their completion.
     */
    abstract static class SearchGetMoreLoader extends AsyncLoader<MailboxSearch, MailMessage, SearchGetMoreLoader> {

        private final int mOffset;

        public SearchGetMoreLoader(Context context, CommonDataManager dataManager, MailboxSearch search, int offset) {
            super(context, dataManager, search);
            mOffset = offset;
        }

        @Override
        protected Void loadInternal() {
            MailboxProfile profile = getMailboxContext().getProfile();
            String login = profile.getLogin();
            LoadMailsParams<MailboxSearch> params = new LoadMailsParams<>(getMailboxContext(), mQueryParam, mOffset, mLimit);
            // The same wrapped server command goes into the composite and, with the profile and
            // params, into createAuthCompletedListener.
            ServerRequestCommand syncCmd = new ServerRequestCommand<>(getContext(), getMailboxContext(), createSyncCmd(params, mRequestInitiator));
            // The local and server commands are submitted together as one CompositeCommand under
            // the profile's login.
            mManager.submitRequest(new CompositeCommand(createLocalCmd(params), syncCmd), createAuthCompletedListener(profile, syncCmd, params), new DefaultDataManagerImpl.OnSingleCommandCompleted(login, getSingleCommandCallback()) {
                @Override
                public <V> void onSingleComplete(Command<?, V> command, V result) {
                    // Cancelled commands and any command that is not a DatabaseCommand2, such as
                    // the server request, are ignored here, so only the local search reaches the
                    // base callback and onLocalCmdCompleted.
                    if (command.isCancelled() || !(command instanceof DatabaseCommand2)) {
                        return;
                    }
                    super.onSingleComplete(command, result);
                    // A failed response too stops the timer and notifies; only the loaded count
                    // stays as it was (localSearchCompleted).
                    onLocalCmdCompleted(params, result);
                }
            });
            // Nothing is returned because the result type is Void; hits reach the lists through
            // the cache and the change notifications.
            return null;
        }

        abstract <V> void onLocalCmdCompleted(LoadMailsParams<MailboxSearch> params, V result);
    }
}
