package ru.pelraro.mailbox.content;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.CommandCallback2;

/**
 * Relays progress to its target on the main thread. The handler is a transient field made on the
 * main looper when first needed, so a deserialized instance posts to the main thread too (the
 * class no longer extends the non-serializable Handler).
 */
public abstract class ProgressDetachable<V, T> implements Serializable, CommandCallback2<T>, Detachable<V> {
    private static final long serialVersionUID = -6980638825227485495L;
    private final static int PROGRESS = 1;
    /**
     * Transient: a deserialized instance has no target until onAttach.
     */
    private transient V mProgressTarget;

    private transient Handler mHandler;

    public ProgressDetachable(V progressTarget) {
        mProgressTarget = progressTarget;
    }

    private synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ProgressDetachable.this.handleMessage(msg);
                    return true;
                }
            });
        }
        return mHandler;
    }

    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Progress arriving while detached is dropped, not replayed on attach.
        if (msg.what == PROGRESS && mProgressTarget != null) {
            onProgressUpdate((T) msg.obj);
        }
    }

    protected abstract void onProgressUpdate(T progress);

    @Override
    public void updateProgress(T progress) {
        Handler handler = getHandler();
        // Keeps only the newest progress pending, so a slow main thread never processes a backlog.
        if (handler.hasMessages(PROGRESS)) {// discard still non consumed prev progress
            handler.removeMessages(PROGRESS);
        }
        handler.sendMessage(handler.obtainMessage(PROGRESS, progress));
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
