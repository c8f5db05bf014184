/*
 * Keeps the latest send-progress status and forwards updates to one optional delegate, replaying
 * the stored status to a delegate as soon as it is set so a late attacher sees the current state.
 */
package ru.pelraro;

import android.support.annotation.Nullable;

import ru.pelraro.mailbox.cmd.ProgressUpdateListener;
import ru.pelraro.mailbox.content.SendMessageProgressDetachableStatus;

public class SendProgressHolder implements ProgressUpdateListener {
    @Nullable
    private transient SendMessageProgressDetachableStatus lastProgress;
    @Nullable
    private transient ProgressUpdateListener<SendMessageProgressDetachableStatus> delegate;

    @Override
    public void updateProgress(Object result) {
        reportProgress((SendMessageProgressDetachableStatus) result);
    }

    public void setDelegate(ProgressUpdateListener<SendMessageProgressDetachableStatus> callback) {
        delegate = callback;
        if (lastProgress != null) {
            delegate.updateProgress(lastProgress);
        }
    }

    /**
     * Detaches only if the same instance is still attached, so a stale removal does not drop a
     * newer delegate.
     */
    public void removeDelegate(ProgressUpdateListener<SendMessageProgressDetachableStatus> callback) {
        if (delegate == callback) {
            delegate = null;
        }
    }

    /**
     * A null progress is forwarded to the delegate but does not erase the stored one;
     * clearProgress does that.
     */
    public void reportProgress(SendMessageProgressDetachableStatus progress) {
        if (progress != null) {
            lastProgress = progress;
        }
        if (delegate != null) {
            delegate.updateProgress(progress);
        }
    }

    public void clearProgress() {
        lastProgress = null;
    }
}
