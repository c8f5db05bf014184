package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.pelraro.fragments.settings.pin.PinStorage;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandCompleteCallback;
import ru.pelraro.mailbox.cmd.SingleCommandCallback;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailContentProvider;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.MessageManager;
import ru.pelraro.mailbox.content.MetaThreadManager;
import ru.pelraro.mailbox.content.ThreadManager;
import ru.pelraro.utils.Locator;

/**
 * The data manager of the app: its accounts and the active one, the folders and in-memory caches
 * of the mailbox, the commands it runs for the screens and the observers of its content.
 */
public abstract class CommonDataManager extends ResourceObservable implements DataManager {

    private static final String PREF_LAST_ACTIVE_LOGIN = "last_active_profile_login";
    private static final String PREF_UNREAD_COUNT_PREFIX = "account_unread_count_";

    private final ReloadFoldersStrategy mReloadFoldersStrategy = new ReloadFoldersStrategy();

    public static CommonDataManager from(Context context) {
        return Locator.from(context).locate(CommonDataManager.class);
    }

    /**
     * The login of the account that was active last, or null when none was.
     */
    public static String getLastActiveProfileLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_ACTIVE_LOGIN, null);
    }

    protected static void setLastActiveProfileLogin(Context context, String login) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_LAST_ACTIVE_LOGIN, login).apply();
    }

    /**
     * Keeps the unread total of an account (the accounts table no longer holds it).
     */
    public void setUnreadCount(Context context, String account, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(PREF_UNREAD_COUNT_PREFIX + account, count).apply();
    }

    /**
     * The unread total of an account over its real folders, leaving out spam and trash.
     */
    public int getTotalUnreadCount(List<MailBoxFolder> folders) {
        int total = 0;
        for (MailBoxFolder folder : folders) {
            long id = folder.getId();
            if (!MailBoxFolder.isVirtual(id) && !MailBoxFolder.isSpam(id) && !MailBoxFolder.isTrash(id)) {
                total += folder.getUnreadMessagesCount();
            }
        }
        return total;
    }

    /**
     * Whether a sync of the account's mail loads its folders from the server first: when none are
     * stored, or by the period of {@link ReloadFoldersStrategy}.
     */
    public boolean needReloadFolders(String login) {
        List<MailBoxFolder> folders;
        try {
            folders = MailContentProvider.getFoldersDao(getApplicationContext()).queryForEq(MailBoxFolder.COL_NAME_ACCOUNT, login);
        } catch (SQLException e) {
            folders = Collections.emptyList();
        }
        synchronized (mReloadFoldersStrategy) {
            return mReloadFoldersStrategy.needReloadFolders(folders);
        }
    }

    /**
     * Blocks until the accounts are loaded; false when the wait was interrupted.
     */
    public abstract boolean awaitInitialized();

    public abstract void checkAuthAccessOrThrow() throws AccessibilityException;

    public abstract void setAccount(MailboxProfile profile);

    public abstract void setAccountOrThrow(MailboxProfile profile) throws AccessibilityException;

    public abstract void deleteProfile(MailboxProfile profile, LogoutLastAccountListener listener);

    public abstract MailboxProfile getAccountFromDB(String login);

    public abstract String getActiveLogin();

    public abstract boolean hasMyComAccount(Context context);

    public abstract <P> boolean isFeatureSupported(String login, MailFeature<P> feature, P... params);

    public abstract MailboxCache getCache();

    public abstract ThreadManager getThreadManager();

    public abstract MessageManager getMessageManager();

    public abstract MetaThreadManager getMetaThreadManager();

    public abstract MailBoxFolder getFolder(AccessCallBackHolder holder, long folderId, MailboxProfile profile)
            throws FolderResolveException;

    /**
     * The server folders of the active account, virtual ones left out.
     */
    public abstract List<MailBoxFolder> getRealFolders(AccessCallBackHolder holder) throws AccessibilityException;

    public abstract PinStorage getPinStorage();

    public abstract void getSendMessagePersistParams(long id, CommandCompleteCallback listener);

    public abstract void addMessageToQueueForSending(SendMessagePersistParamsImpl params, CommandCompleteCallback listener);

    public abstract void deleteAndAddMessageToQueueForSending(long replacedId, SendMessagePersistParamsImpl params, CommandCompleteCallback listener);

    public abstract void prefetchOnCheckNew(long folderId);

    public abstract void requestSync(Account account, String authority, Bundle extras);

    public abstract void requestUrgentSync(String authority);

    public abstract void requestThreadsSettingSync(MailboxContext mailboxContext);

    /**
     * Announces an invalidation from any thread; observers hear of it on the main thread.
     */
    public abstract void postResourceInvalidated(Uri... uris);

    public abstract void submitRequest(Command<?, ?> command, CommandCompleteCallback listener);

    public abstract void submitRequest(Command<?, ?> command, CommandCompleteCallback listener,
                                       SingleCommandCallback singleCommandCallback);

    /**
     * The command that loads the accounts when the data manager starts.
     */
    public interface DataManagerInitializationCommand {
        /**
         * False when some stored account could not be added to the system account manager.
         */
        boolean getAllAccountsInAccountManager();
    }
}
