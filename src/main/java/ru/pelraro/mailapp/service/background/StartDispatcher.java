package ru.pelraro.mailapp.service.background;

import android.content.Context;

import ru.pelraro.mailbox.arbiter.DoneListener;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Decides whether a service start may go ahead now or must wait for the data manager to
 * initialize. With waiting disabled, or once the manager is initialized, run returns the result of
 * whenReady. Otherwise it registers an observer that calls onInitialized later and returns the
 * result of whenDeferred immediately.
 */
public class StartDispatcher {

    private final boolean waitForInit;

    public StartDispatcher(boolean waitForInit) {
        this.waitForInit = waitForInit;
    }

    public <R> R run(Context context, final StartAction<R> action) {
        if (!waitForInit) {
            return action.whenReady();
        }
        final CommonDataManager manager = CommonDataManager.from(context);
        if (manager.isInitialized()) {
            return action.whenReady();
        } else {
            // Defer the start until the data manager has finished initializing
            manager.addInitializedObserver(new DoneListener<Object>() {
                @Override
                public void onDone(Object result) {
                    action.onInitialized();
                }
            });
            return action.whenDeferred();
        }
    }

    /**
     * onInitialized returns nothing because, by the time it runs, run has already returned to its
     * caller.
     */
    public interface StartAction<R> {

        R whenReady();

        R whenDeferred();

        void onInitialized();

    }

}
