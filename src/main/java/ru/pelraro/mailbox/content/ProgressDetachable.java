package ru.pelraro.mailbox.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.CommandCallback2;

public abstract class ProgressDetachable<V, T> extends Handler implements Serializable, CommandCallback2<T>, Detachable<V> {
    private static final long serialVersionUID = -6980638825227485495L;
    private final static int PROGRESS = 1;
    /**
     * Transient: a deserialized instance has no target until onAttach.
     */
    private transient V mProgressTarget;

    public ProgressDetachable(V progressTarget) {
        super(Looper.getMainLooper());
        mProgressTarget = progressTarget;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Progress arriving while detached is dropped, not replayed on attach.
        if (msg.what == PROGRESS && mProgressTarget != null) {
            onProgressUpdate((T)msg.obj);
        }
    }

    protected abstract void onProgressUpdate(T progress);

    @Override
    public void updateProgress(T progress) {
        // Keeps only the newest progress pending, so a slow main thread never processes a backlog.
        if (hasMessages(PROGRESS)) {// discard still non consumed prev progress
            removeMessages(PROGRESS);
        }
        sendMessage(obtainMessage(PROGRESS, progress));
    }

    @Override
    public void onDetach() {
        mProgressTarget = null;
    }

    @Override
    public void onAttach(V objectToAttach) {
        mProgressTarget = objectToAttach;
    }

    protected V getProgressTarget() {
        return mProgressTarget;
    }

    @Override
    public boolean isEmpty() {
        return getProgressTarget() == null;
    }
}
