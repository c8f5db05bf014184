/*
 * Database command that reconciles mailbox profiles between the ORMLite table and the Android
 * account manager. request first refreshes every stored profile from its row, then inserts or
 * refreshes each profile passed as a parameter, then makes sure every stored login has an account
 * of the fixed type, adding any that are missing. The result of that last step is kept in a field
 * read through getAllAccountsInAccountManager, so that value reflects the database only after
 * request has run. SQL errors are printed and the next step still runs.
 */
package ru.pelraro.mailbox.content;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.mailapp.AccountAdder;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.database.DatabaseCommand2;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "RefreshAccounts")
public class RefreshAccounts extends DatabaseCommand2<Collection<MailboxProfile>, MailboxProfile, String> implements CommonDataManager.DataManagerInitializationCommand {

    private static final Log LOG = Log.getLog(RefreshAccounts.class);
    /**
     * Starts true and stays true unless request runs and some missing account cannot be added.
     */
    private boolean mAllAccountsInAccountManager = true;

    public RefreshAccounts(Context context, Collection<MailboxProfile> collection) {
        super(context, MailboxProfile.class, collection);
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(CommandContext context) {
        // The command is handed to the executor the context registers under "DATABASE".
        return context.getSingleCommandExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> request(Dao<MailboxProfile, String> dao) {
        LOG.d("Profiles refresh started");

        try {
            // If queryForAll throws, refreshing stored rows is skipped, but inserting parameters
            // and the account check below still run.
            refreshProfiles(dao, dao.queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        refreshOrInsertProfile(dao);

        mAllAccountsInAccountManager = checkAllAccountsInAccountManager(dao);

        // The response always carries 0, whatever number of profiles were created or refreshed.
        return new AsyncDbHandler.CommonResponse<>(0);
    }

    private void refreshOrInsertProfile(Dao<MailboxProfile, String> dao) {
        LOG.d("Refreshing accounts passed as parameters: " + getParams());
        for (MailboxProfile profile : getParams()) {
            try {
                // The login is matched against the "_id" column. An empty result means a new
                // profile, which is created; otherwise the passed object is refreshed, so its
                // in-memory fields are overwritten with the stored values.
                List<MailboxProfile> list = dao.queryForEq("_id", profile.getLogin());
                if (list.size() == 0) {
                    LOG.d("Adding profile " + profile + " to DB");
                    dao.create(profile);
                } else {
                    refreshProfile(dao, profile);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void refreshProfiles(Dao<MailboxProfile, String> dao, Collection<MailboxProfile> profiles) {
        LOG.d("Refreshing accounts from DB...");
        for (MailboxProfile profile : profiles) {
            refreshProfile(dao, profile);
        }
    }

    private void refreshProfile(Dao<MailboxProfile, String> dao, MailboxProfile profile) {
        try {
            LOG.d("Refreshing profile " + profile + " from DB");
            dao.refresh(profile);
            LOG.d(profile + " refreshed from DB");
            // Reached only when refresh did not throw, so a failed refresh leaves the profile
            // unmarked.
            profile.setRefreshed();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The account manager is read first, which also patches accounts lacking a "type" value; then
     * every stored profile whose login is not among the account names is collected. If the query
     * fails the list stays empty and the result is true.
     */
    private boolean checkAllAccountsInAccountManager(Dao<MailboxProfile, String> dao) {
        List<MailboxProfile> oldProfiles = new ArrayList<>();
        List<String> accountManagerLogins = getLoginsFromAccountManager();
        try {
            List<MailboxProfile> profiles = dao.queryForAll();
            for (MailboxProfile profile : profiles) {
                if (!accountManagerLogins.contains(profile.getLogin())) {
                    oldProfiles.add(profile);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return addAccountsToAccountManager(oldProfiles);
    }

    private boolean addAccountsToAccountManager(List<MailboxProfile> oldProfiles) {
        boolean allAccountsAdded = true;
        for (MailboxProfile profile : oldProfiles) {
            // The add call comes before && so every profile is attempted even after a failure;
            // with the operands swapped, short-circuiting would skip the remaining adds once one
            // failed.
            allAccountsAdded = addAccountToAccountManager(profile) && allAccountsAdded;
        }
        return allAccountsAdded;
    }

    private List<String> getLoginsFromAccountManager() {
        List<String> result = new ArrayList<>();
        AccountManagerWrapper accountManager = getAccountManager();
        accountManager.prepare();
        Account[] allAccounts = accountManager.getAccountsByType("com.my.mail");
        for (Account account : allAccounts) {
            result.add(account.name);
            // An account without "type" user data gets the default type and an unauthorized
            // marker; its name is added to the result either way.
            if (!isValidAccount(account)) {
                updateAccountInAccountManager(account);
            }
        }
        return result;
    }

    private boolean addAccountToAccountManager(MailboxProfile profile) {
        LOG.d(profile + " was not found in account manager and will be added explicitly");
        AccountManagerWrapper accountManager = getAccountManager();
        Account account = new Account(profile.getLogin(), "com.my.mail");
        AccountAdder adder = new AccountAdder(accountManager, account, profile.getPassword());
        // getType() and getTransportType() are turned into strings here, so a null for either
        // throws NullPointerException before the account is added.
        adder.putUserData("order_number", String.valueOf(profile.getOrderNumber()))
                .putUserData("type", profile.getType().toString())
                .putUserData("transport_type", profile.getTransportType().toString());
        boolean added = adder.add();

        // On failure the profile's password is cleared; on success the account is made syncable,
        // with automatic sync, for two content authorities.
        if (!added) {
            profile.clearPassword();
        } else {
            ContentResolver.setIsSyncable(account, "com.my.mailbox.contacts", 1);
            ContentResolver.setSyncAutomatically(account, "com.my.mailbox.contacts", true);
            ContentResolver.setIsSyncable(account, "com.my.mailbox.content", 1);
            ContentResolver.setSyncAutomatically(account, "com.my.mailbox.content", true);
        }

        return added;
    }

    @Override
    public boolean getAllAccountsInAccountManager() {
        return mAllAccountsInAccountManager;
    }

    private boolean isValidAccount(Account account) {
        // An account counts as valid only when it has a non-null "type" user data value.
        return getAccountManager().getUserData(account, "type") != null;
    }

    private void updateAccountInAccountManager(Account account) {
        AccountManagerWrapper mgr = getAccountManager();
        mgr.setUserData(account, "type", Authenticator.Type.getDefaultType().name());
        mgr.setUserData(account, "key_unauthorized", "value_unauthorized");
    }

    private AccountManagerWrapper getAccountManager() {
        // The application context is used rather than whatever context the command was created
        // with.
        return Authenticator.getAccountManagerWrapper(getContext().getApplicationContext());
    }
}
