/*
 * Queues access callbacks that failed because the data manager was not ready, and retries them
 * once the manager reports initialization done. A single flag makes sure that only one
 * initialization observer is registered, however many callbacks are queued while waiting. The
 * retry is posted to the main looper, so retryAccess always runs on the main thread, whatever
 * thread onDone is called on.
 */
package ru.pelraro.mailbox.content;

import android.os.Handler;
import android.os.Looper;

import ru.pelraro.mailbox.arbiter.DoneListener;

/**
 * Holds back actions until the data manager has initialized, then retries them on the main
 * thread.
 */
public class DataManagerAccessProcessor extends AccessProcessor<DataManagerAccessProcessor.Host> {

    private static final long serialVersionUID = -1548034851719270651L;
    /**
     * Transient, so a processor restored from serialization starts out not waiting and registers a
     * new observer on the next denial.
     */
    private transient boolean mWaiting;

    /**
     * Needs nothing from its host but to be attached.
     */
    public interface Host {
    }

    public void onDataManagerNotReady(AccessCallBack callBack, DataManager dataManager) {
        // The callback is queued before the flag is checked, so calls that arrive while waiting
        // are still retried when the single observer fires.
        addAccessCallback(callBack);
        if (mWaiting) {
            return;
        }
        mWaiting = true;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        dataManager.addInitializedObserver(new DoneListener<Object>() {
            @Override
            public void onDone(Object result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before retryAccess, so a callback that fails again during the
                        // retry can register a fresh observer.
                        mWaiting = false;
                        retryAccess();
                    }
                });
            }
        });
    }
}
