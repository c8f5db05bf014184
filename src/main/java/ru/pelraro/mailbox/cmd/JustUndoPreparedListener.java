package ru.pelraro.mailbox.cmd;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Refreshes the account's lists once a thread operation has been applied locally, and again after
 * its undo when the operation took part in undo (a move does, a mark does not).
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
            notifyChanged(mDataManager);
        }
    }

    @Override
    public void onUndoCancelled() {
    }

    @Override
    public void onUndoRun(@NonNull Context context) {
        if (mAddToUndo) {
            notifyChanged(CommonDataManager.from(context));
        }
    }

    private void notifyChanged(CommonDataManager dataManager) {
        dataManager.notifyResourceChanged(MailMessage.getContentUri(mLogin));
        dataManager.notifyResourceChanged(MetaThread.getContentUri(mLogin));
    }
}
