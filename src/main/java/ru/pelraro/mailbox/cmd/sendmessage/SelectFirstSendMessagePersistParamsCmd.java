/*
 * Picks the oldest send-parameter row, by ascending id, whose state is outside a set of excluded
 * states, and returns it together with the count of all rows that pass the same filter. The row is
 * returned only if its login matches an account of the app's account type that is not marked
 * deleted; otherwise the response holds just 0. A constructor flag widens the excluded set from
 * the editing and send-exception states to also cover the bad-message, no-auth and server-error
 * states.
 */
package ru.pelraro.mailbox.cmd.sendmessage;

import android.accounts.Account;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.auth.AccountManagerWrapper;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SendMessagePersistParamsImpl;

public class SelectFirstSendMessagePersistParamsCmd extends LoadSendMessagePersistParamsCmd<Void> {

    private final List<SendMessageState> mStates;

    public SelectFirstSendMessagePersistParamsCmd(Context context) {
        this(context, false);
    }

    /**
     * With includeServerErrors true, five states are skipped instead of two, so rows that failed
     * with those errors are no longer picked.
     */
    public SelectFirstSendMessagePersistParamsCmd(Context context, boolean includeServerErrors) {
        super(context, null);
        if (includeServerErrors) {
            mStates = Arrays.asList(SendMessageState.EDIT, SendMessageState.SENDING_EXCEPTION_ERROR,
                    SendMessageState.BAD_MESSAGE_ERROR, SendMessageState.NO_AUTH_ERROR, SendMessageState.SERVER_ERROR);
        } else {
            mStates = Arrays.asList(SendMessageState.EDIT, SendMessageState.SENDING_EXCEPTION_ERROR);
        }
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> request(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        Where<SendMessagePersistParamsImpl, Long> where = dao.queryBuilder().orderBy("id", true).where().notIn("state", mStates);
        // total counts every row that passes the filter, not only the one returned; for example,
        // three such rows give total 3 alongside the first of them.
        int total = (int) where.countOf();
        SendMessagePersistParamsImpl firstPersistParams = loadWhere(dao, where);
        // A row whose account is inactive drops the count as well, and the response carries only
        // 0.
        if (firstPersistParams != null && isAccountActive(firstPersistParams.getLogin())) {
            return new AsyncDbHandler.CommonResponse<>(firstPersistParams, total);
        } else {
            return new AsyncDbHandler.CommonResponse<>(0);
        }
    }

    /**
     * True only when some account of this type has exactly the login as its name and
     * MailboxProfile does not report that login as deleted.
     */
    private boolean isAccountActive(String login) {
        AccountManagerWrapper accountManager = Authenticator.getAccountManagerWrapper(getContext());
        Account[] accounts = accountManager.getAccountsByType("com.my.mail");
        for (Account account : accounts) {
            if (account.name.equals(login) && !MailboxProfile.isAccountDeleted(accountManager, login)) {
                return true;
            }
        }
        return false;
    }
}
