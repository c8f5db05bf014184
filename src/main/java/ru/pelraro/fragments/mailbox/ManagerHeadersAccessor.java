/*
 * Drives the header list of one container by queuing events on the fragment. refresh asks the
 * server for the first mLoadedCount headers. update re-reads the same window from the cache, but
 * only while observing. loadMore fetches one more page and widens the window that later refresh
 * and update calls cover. load runs update before refresh, so cached headers can appear before the
 * server answers, and the loaded count is the state all three requests share.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.SingleDetach;

/**
 * Headers of one container (folder, thread, search) loaded through its entity manager, in pages;
 * the events go to the mails fragment, which hands their results to the current list.
 */
public class ManagerHeadersAccessor<T extends MailItem<?>, ID extends Serializable> extends HeadersAccessor<T> {

    /**
     * One page of headers; it is the size of every loadMore request and the initial window.
     */
    static final int PAGE_SIZE = 60;

    private final MailboxFragment mFragment;
    private final EntityManagerFactory<T, ID> mFactory;
    private final ID mContainerId;
    /**
     * Starts at one page and only grows; it is the limit passed to every refresh and update.
     */
    private int mLoadedCount = PAGE_SIZE;
    /**
     * False until startObserving is called, so before then update queues nothing and load sends
     * only the refresh.
     */
    private boolean mObserving;

    public ManagerHeadersAccessor(MailboxFragment fragment, EntityManagerFactory<T, ID> factory, ID containerId) {
        mFragment = fragment;
        mFactory = factory;
        mContainerId = containerId;
    }

    protected MailboxFragment getFragment() {
        return mFragment;
    }

    protected EntityManagerFactory<T, ID> getFactory() {
        return mFactory;
    }

    protected ID getContainerId() {
        return mContainerId;
    }

    @Override
    public void load() {
        update();
        refresh();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refresh() {
        // Asks from position 0 for mLoadedCount items, so a refresh after loadMore covers every
        // page loaded so far, not just the first.
        mFragment.addEvent(new RefreshMailHeadersEvent<T, ID>(mFragment, mFactory, 0, mContainerId,
                RequestInitiator.STANDARD, mLoadedCount));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update() {
        // While not observing, the cache re-read is skipped entirely.
        if (mObserving) {
            mFragment.addEvent(new UpdateHeadersEvent<T, ID>(mFragment, mFactory, mContainerId, mLoadedCount),
                    new SingleDetach.True());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadMore(int fromPosition) {
        // Example: with 60 loaded, loadMore(60) gives max(60, 120) = 120; a later loadMore(30)
        // gives max(120, 90) and keeps 120, so the window never shrinks.
        mLoadedCount = Math.max(mLoadedCount, fromPosition + PAGE_SIZE);
        mFragment.addEvent(new GetMoreHeadersEvent<T, ID>(mFragment, mFactory, fromPosition, mContainerId,
                RequestInitiator.STANDARD, PAGE_SIZE));
    }

    /**
     * From now on the list follows the cache; what it holds is shown at once.
     */
    @Override
    public void startObserving() {
        mObserving = true;
        update();
    }

    @Override
    public void stopObserving() {
        mObserving = false;
    }
}
