/*
 * Reads an account name and a transport name from an incoming intent and switches that stored
 * account to the named transport. The extras are checked first, then the account is loaded from
 * the database, and the profile returned by switchTransport is written back through the same data
 * manager.
 */
package ru.pelraro.mailapp.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ChangeTransportRemoteCommand")
class ChangeTransportRemoteCommand implements RemoteExecution.RemoteCommand {

    private static final Log LOG = Log.getLog(ChangeTransportRemoteCommand.class);

    @Override
    public void execute(Context context, Intent intent) {
        String account = intent.getStringExtra("account");
        String transport = intent.getStringExtra("transport");
        LOG.d("execute, account = " + account + ", transport = " + transport);
        // Both extras must be non-empty. If either is missing or empty, nothing happens apart from
        // the log line.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(transport)) {
            changeTransport(context, account, transport);
        }
    }

    private void changeTransport(Context context, String account, String transport) {
        final CommonDataManager manager = CommonDataManager.from(context);
        final MailboxProfile targetAccount = manager.getAccountFromDB(account);
        // An account name that is not found in the database is skipped without any error.
        if (targetAccount != null) {
            // TransportType.valueOf throws IllegalArgumentException when the string matches no
            // constant, so an unknown transport name fails here instead of being ignored.
            manager.setAccount(targetAccount.switchTransport(MailboxProfile.TransportType.valueOf(transport)));
        }
    }
}
