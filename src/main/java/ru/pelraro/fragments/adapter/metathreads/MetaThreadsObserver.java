/*
 * Watches the meta-threads content through the common data manager. When that content is changed,
 * invalidated or cleaned up, it asks the controller callback to reload meta threads. register
 * subscribes it to the data manager and unregister removes it.
 */
package ru.pelraro.fragments.adapter.metathreads;

import android.support.annotation.NonNull;

import ru.pelraro.mailbox.content.folders.BaseMessagesController;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;

public class MetaThreadsObserver extends ResourceObserver implements ObserverRegistration {

    private final BaseMessagesController.OnRefreshControllerCallback<?> callback;
    private final CommonDataManager dataManager;

    public MetaThreadsObserver(@NonNull BaseMessagesController.OnRefreshControllerCallback<?> callback,
                               @NonNull CommonDataManager dataManager) {
        // The content type string passed to the base class marks this as the meta-threads
        // observer.
        super("vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads");
        this.callback = callback;
        this.dataManager = dataManager;
    }

    @Override
    public void register() {
        dataManager.registerObserver(this);
    }

    @Override
    public void unregister() {
        dataManager.unregisterObserver(this);
    }

    @Override
    public void onCleanedUp() {
        notifyUpdate();
    }

    @Override
    public void onInvalidated() {
        notifyUpdate();
    }

    @Override
    public void onChanged() {
        notifyUpdate();
    }

    /**
     * All three events lead here, so the callback cannot tell which event happened.
     */
    private void notifyUpdate() {
        callback.onUpdateMetaThreads();
    }
}
