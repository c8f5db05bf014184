package ru.pelraro.mailbox.cmd;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.sync.OfflineSyncCommand;

/**
 * Refreshes the account's lists once a thread operation has been applied locally, and again after
 * its undo when the operation took part in undo (a move does, a mark does not); the cached items
 * are read again from the database each time. Once the undo time is over the change is sent.
 */
public class JustUndoPreparedListener implements UndoPreparedListener {
    private static final long serialVersionUID = 4021375402398671502L;

    private final transient CommonDataManager mDataManager;
    private final String mLogin;
    private final boolean mAddToUndo;

    public JustUndoPreparedListener(CommonDataManager dataManager, String login, boolean addToUndo) {
        mDataManager = dataManager;
        mLogin = login;
        mAddToUndo = addToUndo;
    }

    @Override
    public void onUndoPrepared() {
        if (mDataManager != null) {
            mDataManager.getCache().reload(mDataManager.getApplicationContext());
            notifyChanged(mDataManager);
        }
    }

    /**
     * The undo time is over: the account's local changes, this one among them, go to the server.
     */
    @Override
    public void onUndoCancelled() {
        if (mDataManager != null) {
            Context context = mDataManager.getApplicationContext();
            Bundle extras = new Bundle();
            extras.putParcelable("bundle_account", new Account(mLogin, "com.my.mail"));
            new OfflineSyncCommand(context, extras).execute(RequestArbiter.fromContext(context));
        }
    }

    /**
     * Told before the undo is written: the caches are read again, and the lists told, once this
     * main-thread call has queued the undo's database command, which runs first.
     */
    @Override
    public void onUndoRun(@NonNull Context context) {
        final CommonDataManager dataManager = CommonDataManager.from(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dataManager.getCache().reload(dataManager.getApplicationContext());
                if (mAddToUndo) {
                    notifyChanged(dataManager);
                }
            }
        });
    }

    private void notifyChanged(CommonDataManager dataManager) {
        dataManager.notifyResourceChanged(MailMessage.getContentUri(mLogin));
        dataManager.notifyResourceChanged(MailThreadRepresentation.getContentUri(mLogin));
        dataManager.notifyResourceChanged(MetaThread.getContentUri(mLogin));
    }
}
