/*
 * Refresh event that keeps retrying while the server reports that IMAP activation is not ready.
 * Each such completion posts a PollingRunnable to the main thread after mPeriod and doubles the
 * period. The runnable adds a fresh event with the same parameters and period, then completes the
 * old one. Detaching cancels a retry still pending. Starting at 5 s, retries are posted after 5,
 * 10, 20, 40, 80 and 160 s. Once the period reaches 320 s, the next not-ready result is handled as
 * a normal completion.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.server.MailCommandStatus;
import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "PollingRefreshMailHeaders")
class PollingRefreshMailHeaders<T extends MailItem<?>, ID extends Serializable> extends RefreshMailHeadersEvent<T, ID> {

    /**
     * Shared main-thread handler; each event removes only its own pending retry.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static final long serialVersionUID = 3578292186665434423L;
    private static final Log log = Log.getLog(PollingRefreshMailHeaders.class);
    /**
     * Not transient, so the current delay is copied into each retry and the doubling carries on.
     */
    private long mPeriod = TimeUnit.SECONDS.toMillis(5);
    /**
     * The retry posted on the handler, kept so onDetach can remove it.
     */
    private transient Runnable mPendingRetry;

    PollingRefreshMailHeaders(MailboxFragment<RefreshHeadersCallback<T>> fragment, EntityManagerFactory<T, ID> factory, ID containerId, RequestInitiator requestInitiator, int position, int limit) {
        super(fragment, factory, position, containerId, requestInitiator, limit);
    }

    @Override
    public void onComplete(@NonNull MailboxFragment<RefreshHeadersCallback<T>> fragment, Command command) {
        // retry with a doubling delay while IMAP activation is not ready
        if (getResult(command) instanceof MailCommandStatus.IMAP_ACTIVATION_NOT_READY && mPeriod <= TimeUnit.SECONDS.toMillis(300)) {
            // Keeps the event open while a retry is pending.
            setLogicallyComplete(false);
            mPendingRetry = new PollingRunnable(this);
            handler.postDelayed(mPendingRetry, mPeriod);
            mPeriod = 2 * mPeriod;
        } else {
            // The superclass skips scheduleRetry for polling events, so a final not-ready result
            // starts no further polling.
            super.onComplete(fragment, command);
            setLogicallyComplete(true);
        }
    }

    @Override
    public void onDetach() {
        if (mPendingRetry != null) {
            handler.removeCallbacks(mPendingRetry);
            mPendingRetry = null;
        }
        super.onDetach();
    }

    private static class PollingRunnable<T extends MailItem<?>, ID extends Serializable> implements Runnable {

        private final PollingRefreshMailHeaders<T, ID> mExpiredEvent;

        public PollingRunnable(PollingRefreshMailHeaders<T, ID> expiredEvent) {
            mExpiredEvent = expiredEvent;
        }

        @Override
        public void run() {
            // Each retry is a fresh event that carries on with the doubled delay.
            MailboxFragment fragment = mExpiredEvent.getFragment();
            // With no fragment, no retry is created, but the expired event is still completed
            // below.
            if (fragment != null) {
                PollingRefreshMailHeaders<T, ID> retry = new PollingRefreshMailHeaders<>(fragment, mExpiredEvent.getFactory(), mExpiredEvent.getContainerId(), mExpiredEvent.getRequestInitiator(), mExpiredEvent.getPosition(), mExpiredEvent.getLimit());
                retry.mPeriod = mExpiredEvent.mPeriod;
                fragment.addEvent(retry);
            }
            mExpiredEvent.setLogicallyComplete(true);
            mExpiredEvent.onEventComplete();

        }
    }
}
