/*
 * Adds the adapter stack and network awareness used by list controllers. The constructor registers
 * an ActiveNetworkStateReceiver for connectivity broadcasts. Each subclass must call setAdapters
 * from its own constructor: it wraps the mail and banner adapters in an EndlessAdapter, attaches
 * that to the RecyclerView, and adds a loader decoration and a prefetch decoration. The loader
 * decoration is subscribed to network changes. destroy removes the decorations, destroys the
 * source adapter and unregisters the receiver, and onControllerApplied also starts the headers
 * accessor observing.
 */
package ru.pelraro.mailbox.content.folders;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.ConnectionClassManager;
import ru.pelraro.fragments.adapter.AdapterDataSource;
import ru.pelraro.fragments.adapter.AdapterLoaderDecoration;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.MailItemsAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.HeadersEvent;
import ru.pelraro.fragments.mailbox.HeadersEventReceiver;
import ru.pelraro.fragments.mailbox.MailContentsPrefetchDecoration;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.mailbox.NetworkStateReceiver;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.util.NetworkStateListener;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.safeutils.ReceiverRegistry;

@LogConfig(logTag = "MailItemsController", logLevel = Level.V)
public abstract class MailItemsController<T extends MailItem<?>> extends
        BaseMessagesController<T, BaseMessagesController.OnRefreshControllerCallback<T>> {

    private static final Log LOG = Log.getLog(MailItemsController.class);

    private EndlessAdapter<? extends MailItemsAdapter<T, ?>> mEndlessAdapter;
    private RecyclerView.ItemDecoration mAdapterLoader;
    /**
     * This initialiser runs after the base constructor returns but before the rest of this
     * constructor. It passes this to the receiver, and subclasses may override the factory method.
     */
    private HeadersEvent.AdapterSource<T> mReceiver = createHeadersEventReceiver();
    private MailContentsPrefetchDecoration mMailContentsPrefetchDecoration;
    private ActiveNetworkStateReceiver mNetworkReceiver;

    MailItemsController(SwipeRefreshLayout swipeRefreshLayout,
                        OnRefreshControllerCallback<T> callback,
                        SearchPlaceholderDecoration mailsDecor,
                        EditModeController editModeController,
                        HeadersAccessor accessor,
                        @Nullable MailItemsCallback snackbarHolder,
                        Context context) {
        super(swipeRefreshLayout,
                callback,
                mailsDecor,
                editModeController,
                accessor,
                snackbarHolder,
                context);
        // The receiver is registered at construction, not in onControllerApplied, so it stays
        // active until destroy unregisters it.
        mNetworkReceiver = new ActiveNetworkStateReceiver(context);
        ReceiverRegistry.from(getContext())
                .register(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .execute();
    }

    /**
     * Must run before getEndlessAdapter or destroy is used, because those read fields that stay
     * null until this call.
     */
    protected void setAdapters(MailItemsAdapter<T, ?> mailsAdapter, AdapterDataSource<?> bannersAdapter) {
        mEndlessAdapter = new EndlessAdapter<>(getContext(),
                bannersAdapter, getHeadersAccessor(),
                mailsAdapter);
        mAdapterLoader = new AdapterLoaderDecoration(mEndlessAdapter, mailsAdapter);
        mMailContentsPrefetchDecoration = new MailContentsPrefetchDecoration(getDataManager());
        getRecyclerView().setAdapter(mEndlessAdapter);
        // Both decorations added here are removed again in destroy.
        getRecyclerView().addItemDecoration(mAdapterLoader);
        getRecyclerView().addItemDecoration(mMailContentsPrefetchDecoration);
        // The cast requires the loader decoration to be a NetworkStateListener. Passing false
        // means it is not told the cached state now, only about later changes.
        mNetworkReceiver.addListener((NetworkStateListener) mAdapterLoader, false);
    }

    HeadersEvent.AdapterSource<T> createHeadersEventReceiver() {
        return new HeadersEventReceiver<>(this);
    }

    @Override
    public HeadersEvent.AdapterSource<T> getReceiver() {
        return mReceiver;
    }

    @Override
    public EndlessAdapter<? extends MailItemsAdapter<T, ?>> getEndlessAdapter() {
        return mEndlessAdapter;
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then this class removes what setAdapters added and stops
        // listening for connectivity.
        super.destroy();
        getRecyclerView().removeItemDecoration(mAdapterLoader);
        getRecyclerView().removeItemDecoration(mMailContentsPrefetchDecoration);
        mEndlessAdapter.getSourceAdapter().onDestroy();
        ReceiverRegistry.from(getContext()).unregister(mNetworkReceiver).execute();
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // Runs after the base class has started the mail adapter and registered the meta-thread
        // observer.
        getHeadersAccessor().startObserving();
    }

    protected ActiveNetworkStateReceiver getNetworkReceiver() {
        return mNetworkReceiver;
    }

    protected ConnectionClassManager getConnectionClassManager() {
        // Looked up through the Locator on each call, so callers that add and remove listeners get
        // the instance the Locator returns for this context.
        return Locator.from(getContext()).locate(ConnectionClassManager.class);
    }

    /**
     * Caches the latest network state and fans out each change to every listener in the order they
     * were added. This lets a late listener be given the current state on request.
     */
    protected static class ActiveNetworkStateReceiver extends NetworkStateReceiver {

        private List<NetworkStateListener> mListenerList = new ArrayList<>();
        private NetworkState mLastNetworkState;

        public ActiveNetworkStateReceiver(Context context) {
            super(context);
            // Seeds the cache from the network info available at construction, before any
            // broadcast arrives.
            this.mLastNetworkState = getNetworkState(context, getNetworkInfo(context));
        }

        @Override
        protected void onNetworkStateChanged(NetworkState state) {
            // The cache is updated before notifying, so a listener added from inside a callback
            // can be replayed the new state.
            mLastNetworkState = state;
            for (NetworkStateListener listener : mListenerList) {
                listener.onNetworkStateChanged(state);
            }
        }

        public void addListener(NetworkStateListener listener, boolean notifyAboutState) {
            mListenerList.add(listener);
            // Replay happens only when asked for and a state is known. When the initial lookup
            // produced null, nothing is sent until the first broadcast.
            if (mLastNetworkState != null && notifyAboutState) {
                listener.onNetworkStateChanged(mLastNetworkState);
            }
        }
    }
}
