/*
 * Carries a mail profile together with the currently selected folder and the folder logins opened
 * in this session, and answers feature checks against that profile. Its state is read and written
 * from several threads: the folder id is volatile and the logins sit in a concurrent map. Static
 * helpers build a context from a system account and test whether a login has a system account.
 */
package ru.pelraro.mailbox.content.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.mailbox.FolderLogin;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailFeature;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.Transport;

/**
 * The account and folder a request works on, with the folder passwords given in this session.
 */
public class BaseMailboxContext implements MailboxContext {

    private static final String ACCOUNT_TYPE = "com.my.mail";
    /**
     * A single HTTP transport object serves every context.
     */
    private static final Transport HTTP_TRANSPORT = new HttpTransportComposite();

    private final MailboxProfile mProfile;
    private final Map<Long, FolderLogin> mFolderLogins = new ConcurrentHashMap<>();
    /**
     * Inbox until setFolder is called; volatile, so a change is seen by other threads at once.
     */
    private volatile long mFolderId = MailBoxFolder.FOLDER_ID_INBOX;

    public BaseMailboxContext(MailboxProfile profile) {
        mProfile = profile;
    }

    /**
     * The context of the stored profile of a system account (read from the database while the
     * data manager has not loaded it yet); its profile is null when the account has none.
     */
    public static BaseMailboxContext from(Account account, Context context) {
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailboxProfile profile = dataManager.getAccount(account.name);
        // The in-memory account wins; the database is read only when memory has none.
        return new BaseMailboxContext(profile != null ? profile : dataManager.getAccountFromDB(account.name));
    }

    /**
     * Tells whether the system holds a mail account of this login.
     */
    public static boolean isValidProfile(Context context, String login) {
        for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
            // An exact, case-sensitive match of the account name against the login.
            if (account.name.equals(login)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MailboxProfile getProfile() {
        return mProfile;
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    public void setFolder(long folderId) {
        mFolderId = folderId;
    }

    @Override
    public FolderLogin getFolderLogin(Long folderId) {
        // A null id gives null without a lookup, since a concurrent map rejects null keys.
        return folderId == null ? null : mFolderLogins.get(folderId);
    }

    /**
     * The folder is open in this session (its password was right).
     */
    public void addFolderLogin(FolderLogin folderLogin) {
        // A later login for the same folder replaces the earlier one.
        mFolderLogins.put(folderLogin.getFolderId(), folderLogin);
    }

    @Override
    public void clearFolderLogins() {
        mFolderLogins.clear();
    }

    @Override
    public Transport getTransport() {
        return HTTP_TRANSPORT;
    }

    @Override
    public <P> boolean isFeatureSupported(MailFeature<P> feature, P... params) {
        // Without a profile, no feature counts as supported. With one, every requirement must
        // hold, and a feature with no requirements is supported.
        if (mProfile == null) {
            return false;
        }
        for (MailFeature.FeatureRequirement<P> requirement : feature.getRequirements()) {
            if (!requirement.isSatisfied(this, params)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "BaseMailboxContext{profile=" + mProfile + ", folder=" + mFolderId + '}';
    }
}
