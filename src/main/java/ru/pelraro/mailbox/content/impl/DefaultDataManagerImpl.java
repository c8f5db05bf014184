package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import ru.pelraro.MailApplication;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.fragments.settings.pin.PinStorage;
import ru.pelraro.mailbox.arbiter.DoneListener;
import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.CommandExecutors;
import ru.pelraro.mailbox.cmd.CommandObserverImpl;
import ru.pelraro.mailbox.cmd.CommandWithResults;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.mailbox.cmd.ThreadsSettingsSyncCommand;
import ru.pelraro.mailbox.cmd.database.CleanPushFolderFiltersInfo;
import ru.pelraro.mailbox.cmd.sendmessage.AddSendMessageParamsCmd;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailapp.service.sendmessage.SendMailService;
import ru.pelraro.mailbox.cmd.sendmessage.SelectSendMessagePersistParamsById;
import ru.pelraro.mailbox.cmd.server.CompositeCommand;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.AdsManager;
import ru.pelraro.mailbox.content.AuthAccess;
import ru.pelraro.mailbox.content.DataManagerAccess;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.MessageManager;
import ru.pelraro.mailbox.content.MetaThreadManager;
import ru.pelraro.mailbox.content.OnAuthorizedCommandCompleted;
import ru.pelraro.mailbox.content.RefreshAccounts;
import ru.pelraro.mailbox.content.ThreadManager;
import ru.pelraro.mailbox.content.impl.prefetch.PrefetcherStateListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.lifecycle.ApplicationLifecycleHandler;

/**
 * The data manager of the app. It starts by refreshing the stored accounts (RefreshAccounts), then
 * activates the account that was active last; until then it is not initialized. Its caches, its
 * observers and the state of the active account are used on the main thread.
 */
@LogConfig(logLevel = Level.D, logTag = "DefaultDataManagerImpl")
public class DefaultDataManagerImpl extends CommonDataManager implements ApplicationLifecycleHandler.ForegroundListener {

    private static final Log LOG = Log.getLog(DefaultDataManagerImpl.class);

    private final Application mContext;
    private final String mLastActiveLogin;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<MailboxProfile> mAccounts = new CopyOnWriteArrayList<>();
    private final List<DoneListener<Object>> mInitializedObservers = new ArrayList<>();
    private final CountDownLatch mInitializedLatch = new CountDownLatch(1);
    private final MailboxCache mCache;
    private final ThreadManager mThreadManager = new ThreadManagerImpl(this);
    private final MessageManager mMessageManager = new MessageManagerImpl(this);
    private final MetaThreadManager mMetaThreadManager = new MetaThreadManagerImpl(this);
    private volatile BaseMailboxContext mMailboxContext = new BaseMailboxContext(null);
    private volatile boolean mInitialized;
    private PinStorage mPinStorage;
    private AdsManager mAdsManager;
    private PrefetcherStateListener mPrefetcherStateListener;

    public DefaultDataManagerImpl(Application application, String lastActiveLogin) {
        mContext = application;
        mLastActiveLogin = lastActiveLogin;
        setUriMapper(new UriMapper());
        mCache = new MailboxCache(new ActiveMailboxContext(), this);
        // The set-up steps register the command arbiter after this constructor, so the accounts
        // are refreshed once they are done.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshAccounts();
            }
        });
    }

    private void refreshAccounts() {
        new RefreshAccounts(mContext, Collections.<MailboxProfile>emptyList())
                .execute(RequestArbiter.fromContext(mContext))
                .observe(CommandExecutors.callbackExecutor(), new CommandObserverImpl<Object>() {
                    @Override
                    public void onComplete() {
                        onAccountsRefreshed(getAccountsFromDB());
                    }
                });
    }

    private void onAccountsRefreshed(final List<MailboxProfile> accounts) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // an account signed in while the stored ones were read stays, and stays active
                MailboxProfile current = mMailboxContext.getProfile();
                List<MailboxProfile> signedIn = new ArrayList<>(mAccounts);
                mAccounts.clear();
                mAccounts.addAll(accounts);
                for (MailboxProfile profile : signedIn) {
                    if (findAccount(profile.getLogin()) == null) {
                        mAccounts.add(profile);
                    }
                }
                MailboxProfile active = findAccount(current != null ? current.getLogin() : mLastActiveLogin);
                activate(active != null || mAccounts.isEmpty() ? active : mAccounts.get(0));
                mInitialized = true;
                mInitializedLatch.countDown();
                LOG.d("Initialized with " + mAccounts.size() + " accounts");
                List<DoneListener<Object>> observers = new ArrayList<>(mInitializedObservers);
                mInitializedObservers.clear();
                for (DoneListener<Object> observer : observers) {
                    observer.onDone(null);
                }
                notifyResourceChanged(MailboxProfile.getContentUri());
            }
        });
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public boolean awaitInitialized() {
        try {
            mInitializedLatch.await();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void addInitializedObserver(final DoneListener<Object> listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInitialized) {
                    listener.onDone(null);
                } else {
                    mInitializedObservers.add(listener);
                }
            }
        });
    }

    @Override
    public MailboxContext getMailboxContext() {
        return mMailboxContext;
    }

    @Override
    public long getCurrentFolderId() {
        return mMailboxContext.getFolderId();
    }

    @Override
    public String getActiveLogin() {
        MailboxProfile profile = mMailboxContext.getProfile();
        return profile == null ? null : profile.getLogin();
    }

    @Override
    public List<MailboxProfile> getAccounts() {
        return new ArrayList<>(mAccounts);
    }

    @Override
    public MailboxProfile getAccount(String login) {
        return findAccount(login);
    }

    private MailboxProfile findAccount(String login) {
        if (login != null) {
            for (MailboxProfile profile : mAccounts) {
                if (login.equals(profile.getLogin())) {
                    return profile;
                }
            }
        }
        return null;
    }

    @Override
    public List<MailboxProfile> getAccountsFromDB() {
        try {
            Dao<MailboxProfile, String> dao = MailContentProvider.getAccountDao(mContext);
            return dao.queryBuilder().orderBy(MailboxProfile.COL_NAME_ORDER_NUMBER, true).query();
        } catch (SQLException e) {
            LOG.e("Cannot read accounts", e);
            return new ArrayList<>();
        }
    }

    @Override
    public MailboxProfile getAccountFromDB(String login) {
        try {
            return MailContentProvider.getAccountDao(mContext).queryForId(login);
        } catch (SQLException e) {
            LOG.e("Cannot read account " + login, e);
            return null;
        }
    }

    @Override
    public void setAccount(final MailboxProfile profile) {
        saveAccount(profile);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                MailboxProfile known = findAccount(profile.getLogin());
                if (known != null) {
                    mAccounts.set(mAccounts.indexOf(known), profile);
                } else {
                    mAccounts.add(profile);
                }
                activate(profile);
                notifyResourceChanged(MailboxProfile.getContentUri());
            }
        });
    }

    /**
     * Checks that the data manager is ready and the account is signed in, then activates it.
     */
    @Override
    public void setAccountOrThrow(MailboxProfile profile) throws AccessibilityException {
        BaseMailboxContext context = new BaseMailboxContext(profile);
        new DataManagerAccess(context, this).checkAccess();
        new AuthAccess(mContext, context).checkAccess();
        setAccount(profile);
    }

    private void activate(MailboxProfile profile) {
        MailboxProfile current = mMailboxContext.getProfile();
        if (current != null && profile != null && current.getLogin().equals(profile.getLogin())) {
            BaseMailboxContext context = new BaseMailboxContext(profile);
            context.setFolder(mMailboxContext.getFolderId());
            mMailboxContext = context;
        } else {
            mMailboxContext = new BaseMailboxContext(profile);
        }
        if (profile != null) {
            setLastActiveProfileLogin(mContext, profile.getLogin());
        }
    }

    private void saveAccount(final MailboxProfile profile) {
        CommandExecutors.callbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MailContentProvider.getAccountDao(mContext).createOrUpdate(profile);
                } catch (SQLException e) {
                    LOG.e("Cannot save account " + profile.getLogin(), e);
                }
            }
        });
    }

    /**
     * Logs the account out of the server, removes it from the system and the database, and
     * activates another account when it was the active one, then drops its push filters and sends
     * the push settings without it; the listener hears of it at the end.
     */
    @Override
    public void deleteProfile(final MailboxProfile profile, final LogoutLastAccountListener listener) {
        CommandExecutors.callbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Account account = new Account(profile.getLogin(), Authenticator.ACCOUNT_TYPE);
                new BaseMailboxContext(profile).getTransport().logout(mContext, account);
                Authenticator.getAccountManagerWrapper(mContext).removeAccount(account, null, null);
                try {
                    MailContentProvider.getAccountDao(mContext).deleteById(profile.getLogin());
                } catch (SQLException e) {
                    LOG.e("Cannot delete account " + profile.getLogin(), e);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProfileDeleted(profile, listener);
                    }
                });
            }
        });
    }

    private void onProfileDeleted(MailboxProfile profile, LogoutLastAccountListener listener) {
        MailboxProfile known = findAccount(profile.getLogin());
        if (known != null) {
            mAccounts.remove(known);
        }
        if (profile.getLogin().equals(getActiveLogin())) {
            getPrefetcherStateListener().onLogout();
            activate(mAccounts.isEmpty() ? null : mAccounts.get(0));
        }
        notifyResourceChanged(MailboxProfile.getContentUri());
        // The account's push filters go, and the server hears the token is no longer for it.
        submitRequest(new CleanPushFolderFiltersInfo(mContext, profile.getLogin()), new CommandCompleteCallback() {
            @Override
            public void onCommandComplete(Command<?, ?> command) {
                MailApplication.from(mContext).getPushTransport().sendPushSettings();
            }
        });
        if (listener != null) {
            listener.onLogout(profile);
        }
    }

    @Override
    public void checkAuthAccessOrThrow() throws AccessibilityException {
        new AuthAccess(mContext, mMailboxContext).checkAccess();
    }

    @Override
    public boolean hasMyComAccount(Context context) {
        return Authenticator.getAccountManagerWrapper(context)
                .getAccountsByType(Authenticator.ValidAccountTypes.MY_COM.getValue()).length > 0;
    }

    @Override
    public <P> boolean isFeatureSupported(String login, MailFeature<P> feature, P... params) {
        MailboxProfile profile = findAccount(login);
        return profile != null && new BaseMailboxContext(profile).isFeatureSupported(feature, params);
    }

    @Override
    public MailboxCache getCache() {
        return mCache;
    }

    @Override
    public ThreadManager getThreadManager() {
        return mThreadManager;
    }

    @Override
    public MessageManager getMessageManager() {
        return mMessageManager;
    }

    @Override
    public MetaThreadManager getMetaThreadManager() {
        return mMetaThreadManager;
    }

    /**
     * Null when the active account has no folder of this id.
     */
    @Override
    public MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId) {
        try {
            return getFolder(holder, folderId, mMailboxContext.getProfile());
        } catch (FolderResolveException e) {
            return null;
        }
    }

    /**
     * Reads the folder from the database, so its counters are those of the last sync; on the main
     * thread the folders cache gets the fresh copy too when it differs (an unchanged copy announces
     * no change, as the lists that re-read on a change would ask again).
     */
    @Override
    public MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId, MailboxProfile profile)
            throws FolderResolveException {
        MailBoxFolder folder = profile == null ? null : queryFolder(profile.getLogin(), folderId);
        if (folder == null) {
            throw new FolderResolveException(folderId);
        }
        if (Looper.myLooper() == Looper.getMainLooper()
                && !folder.equals(mCache.getFoldersCache().get(folder.getGeneratedId()))) {
            mCache.putAll(Collections.singletonList(folder));
        }
        return folder;
    }

    private MailBoxFolder queryFolder(String login, long folderId) {
        try {
            Dao<MailBoxFolder, Integer> dao = MailContentProvider.getFoldersDao(mContext);
            return dao.queryBuilder().where().eq(MailBoxFolder.COL_NAME_ACCOUNT, login)
                    .and().eq(MailBoxFolder._ID, folderId).queryForFirst();
        } catch (SQLException e) {
            LOG.e("Cannot read folder " + folderId, e);
            return null;
        }
    }

    @Override
    public List<MailBoxFolder> getRealFolders(AccessCallBackHolder holder) throws AccessibilityException {
        MailboxProfile profile = mMailboxContext.getProfile();
        if (profile == null) {
            throw new AuthAccess.AuthAccessException("profile is null");
        }
        List<MailBoxFolder> folders = new ArrayList<>();
        try {
            for (MailBoxFolder folder : MailContentProvider.getFoldersDao(mContext).queryForEq(
                    MailBoxFolder.COL_NAME_ACCOUNT, profile.getLogin())) {
                if (!MailBoxFolder.isVirtual(folder.getId())) {
                    folders.add(folder);
                }
            }
        } catch (SQLException e) {
            LOG.e("Cannot read folders", e);
        }
        return folders;
    }

    @Override
    public synchronized PinStorage getPinStorage() {
        if (mPinStorage == null) {
            mPinStorage = new PinStorage(mContext);
        }
        return mPinStorage;
    }

    @Override
    public synchronized AdsManager getAdsManager() {
        if (mAdsManager == null) {
            mAdsManager = new AdsManagerImpl(this);
        }
        return mAdsManager;
    }

    @Override
    public void getSendMessagePersistParams(long id, CommandCompleteCallback listener) {
        submitRequest(new SelectSendMessagePersistParamsById(mContext, id), listener);
    }

    @Override
    public void addMessageToQueueForSending(SendMessagePersistParamsImpl params, CommandCompleteCallback listener) {
        queueForSending(new AddSendMessageParamsCmd(mContext, params, null), listener);
    }

    @Override
    public void deleteAndAddMessageToQueueForSending(long replacedId, SendMessagePersistParamsImpl params, CommandCompleteCallback listener) {
        queueForSending(new AddSendMessageParamsCmd(mContext, params, replacedId), listener);
    }

    /**
     * Stores the message, then starts the send queue, whose service sends it.
     */
    private void queueForSending(AddSendMessageParamsCmd command, final CommandCompleteCallback listener) {
        submitRequest(command, new CommandCompleteCallback() {
            @Override
            public void onCommandComplete(Command<?, ?> command) {
                SendMailService.start(mContext);
                if (listener != null) {
                    listener.onCommandComplete(command);
                }
            }
        });
    }

    @Override
    public void prefetchOnCheckNew(long folderId) {
        getPrefetcherStateListener().onCheckNew(System.currentTimeMillis());
    }

    private synchronized PrefetcherStateListener getPrefetcherStateListener() {
        if (mPrefetcherStateListener == null) {
            mPrefetcherStateListener = new PrefetcherStateListener(this);
        }
        return mPrefetcherStateListener;
    }

    @Override
    public void requestSync(Account account, String authority, Bundle extras) {
        ContentResolver.requestSync(account, authority, extras);
    }

    /**
     * Syncs the authority for the active account at once.
     */
    @Override
    public void requestUrgentSync(String authority) {
        String login = getActiveLogin();
        if (login != null) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            requestSync(new Account(login, Authenticator.ACCOUNT_TYPE), authority, extras);
        }
    }

    @Override
    public void requestThreadsSettingSync(MailboxContext mailboxContext) {
        submitRequest(new ThreadsSettingsSyncCommand(mContext, mailboxContext), null);
    }

    @Override
    public void postResourceInvalidated(final Uri... uris) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyResourceInvalidated(uris);
            }
        });
    }

    @Override
    public void submitRequest(Command<?, ?> command, CommandCompleteCallback listener) {
        submitRequest(command, listener, null);
    }

    /**
     * Runs the command; the listeners hear of it on the main thread, the single command callback of
     * each command of a composite as it ends (or of the command itself).
     */
    @Override
    public void submitRequest(final Command<?, ?> command, final CommandCompleteCallback listener,
                              final SingleCommandCallback singleCommandCallback) {
        if (singleCommandCallback != null && command instanceof CompositeCommand) {
            ((CompositeCommand) command).setSingleCommandCallback(new SingleCommandCallback() {
                @Override
                public <R> void onSingleComplete(final Command<?, R> single, final R result) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            singleCommandCallback.onSingleComplete(single, result);
                        }
                    });
                }
            });
        }
        command.execute(RequestArbiter.fromContext(mContext))
                .observe(CommandExecutors.mainThread(), new CommandObserverImpl<Object>() {
                    @Override
                    public void onComplete() {
                        if (singleCommandCallback != null && !(command instanceof CompositeCommand)) {
                            onSingleComplete(command, singleCommandCallback);
                        }
                        if (listener != null) {
                            listener.onCommandComplete(command);
                        }
                    }
                });
    }

    private static <R> void onSingleComplete(Command<?, R> command, SingleCommandCallback callback) {
        callback.onSingleComplete(command, command.getResult());
    }

    @Override
    public void onForeground(Activity activity) {
        if (mInitialized) {
            getPrefetcherStateListener().onBecameActive();
        }
    }

    @Override
    public void onBackground(Activity activity) {
    }

    /**
     * The caches always see the mailbox context of the active account.
     */
    private class ActiveMailboxContext implements MailboxContext {

        @Override
        public MailboxProfile getProfile() {
            return mMailboxContext.getProfile();
        }

        @Override
        public long getFolderId() {
            return mMailboxContext.getFolderId();
        }

        @Override
        public ru.pelraro.mailbox.FolderLogin getFolderLogin(Long folderId) {
            return mMailboxContext.getFolderLogin(folderId);
        }

        @Override
        public void clearFolderLogins() {
            mMailboxContext.clearFolderLogins();
        }

        @Override
        public ru.pelraro.mailbox.content.Transport getTransport() {
            return mMailboxContext.getTransport();
        }

        @Override
        public <P> boolean isFeatureSupported(MailFeature<P> feature, P... params) {
            return mMailboxContext.isFeatureSupported(feature, params);
        }
    }

    /**
     * Hands each single command result to the given callback (if any) of a request made for a
     * login.
     */
    public static class OnSingleCommandCompleted implements SingleCommandCallback {

        private final String mLogin;
        private final SingleCommandCallback mCallback;

        public OnSingleCommandCompleted(String login, SingleCommandCallback callback) {
            mLogin = login;
            mCallback = callback;
        }

        @Override
        public <V> void onSingleComplete(Command<?, V> command, V result) {
            LOG.d("Single command " + command + " of " + mLogin + " completed");
            if (mCallback != null) {
                mCallback.onSingleComplete(command, result);
            }
        }
    }

    /**
     * Handles authorization and folder access failures of the server request of a finished command
     * (the command itself, or one of a composite), and tells the listener of the command unless one
     * of them failed.
     */
    public static class OnAuthCommandCompletedWithListener extends OnAuthorizedCommandCompleted {

        private final CommandCompleteCallback mListener;

        public OnAuthCommandCompletedWithListener(AccessCallBackHolder holder, MailboxProfile profile,
                                                  CommonDataManager dataManager, CommandCompleteCallback listener) {
            super(holder, profile, dataManager);
            mListener = listener;
        }

        @Override
        public void onCommandComplete(Command command) {
            super.onCommandComplete(findAuthorizationAware(command));
            if (!isFailed() && mListener != null) {
                mListener.onCommandComplete(command);
            }
        }

        private static Command<?, ?> findAuthorizationAware(Command<?, ?> command) {
            if (command instanceof CommandWithResults && !(command instanceof AuthorizationAwareCommand)) {
                for (Map.Entry<Command<?, ?>, Object> entry : ((CommandWithResults) command).getResults().entrySet()) {
                    if (entry.getKey() instanceof AuthorizationAwareCommand) {
                        return entry.getKey();
                    }
                }
            }
            return command;
        }
    }
}
