/*
 * Holds the wiring that every mail list screen shares. The constructor finds the RecyclerView
 * inside the SwipeRefreshLayout and adds the placeholder decoration to it. It also builds a
 * meta-thread adapter whose quick actions go through the edit-mode controller, and creates an
 * observer from the callback and the data manager. Subclasses supply the mail adapter, endless
 * adapter, receiver and header info. Calls are expected in this order: onControllerApplied starts
 * the mail adapter and registers the observer, then destroy undoes that and detaches the
 * decoration. Meta-thread interactions are logged as analytics events unless the context
 * implements AnalyticsExempt.
 */
package ru.pelraro.mailbox.content.folders;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.my.mail.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsExempt;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.fragments.adapter.EndlessAdapter;
import ru.pelraro.fragments.adapter.MailItemsAdapter;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadActionListener;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadsAdapter;
import ru.pelraro.fragments.adapter.metathreads.MetaThreadsObserver;
import ru.pelraro.fragments.adapter.metathreads.ObserverRegistration;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.HeadersEvent;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.mailbox.cmd.MarkOperation;
import ru.pelraro.mailbox.content.MailItem;
import ru.pelraro.mailbox.content.MetaThread;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * T is the mail item type shown in the list, and V is the callback type that the meta-thread
 * observer receives.
 */
public abstract class BaseMessagesController<T extends MailItem<?>, V extends BaseMessagesController.OnRefreshControllerCallback<T>> implements SearchPlaceholderDecoration.AnimationUpdateListener {

    private final Context mContext;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final V mCallback;
    private final RecyclerView mRecyclerView;
    private final HeadersAccessor mAccessor;
    private final SearchPlaceholderDecoration mMailsDecor;
    private final EditModeController mEditModeController;
    private final MailItemsCallback mSnackbarHolder;
    /**
     * Assigned only in the constructor, and handed out through getMetaThreadsAdapter so subclasses
     * can place it in their banner wrappers.
     */
    private MetaThreadsAdapter mMetaThreadsAdapter;
    /**
     * Created in the constructor but only registered in onControllerApplied and unregistered in
     * destroy, so it is live only between those two calls.
     */
    private ObserverRegistration mMetaThreadsObserver;

    /**
     * Assignment order matters: mSwipeRefreshLayout and mMailsDecor must be set before
     * initRecyclerView runs, because that method reads both. An override of initRecyclerView runs
     * before any subclass field is initialised.
     */
    BaseMessagesController(SwipeRefreshLayout swipeRefreshLayout,
                           V callback,
                           SearchPlaceholderDecoration mailsDecor,
                           EditModeController editModeController,
                           HeadersAccessor accessor,
                           @Nullable MailItemsCallback snackbarHolder,
                           Context context) {
        mEditModeController = editModeController;
        mContext = context;
        mSwipeRefreshLayout = swipeRefreshLayout;
        mCallback = callback;
        mMailsDecor = mailsDecor;
        // The decoration calls back onAnimationUpdate on this controller, which redraws the list
        // while the placeholder animates.
        mMailsDecor.setListener(this);
        mRecyclerView = initRecyclerView();
        mAccessor = accessor;
        mSnackbarHolder = snackbarHolder;
        mMetaThreadsAdapter = new MetaThreadsAdapter(context, new MetaThreadActions());
        // The observer is not registered yet; it starts receiving only after onControllerApplied.
        mMetaThreadsObserver = new MetaThreadsObserver(callback, getDataManager());
    }

    protected RecyclerView initRecyclerView() {
        // Returns the RecyclerView with the placeholder decoration already attached, so destroy
        // can remove the same decoration later.
        RecyclerView recyclerView = findRecyclerView();
        recyclerView.addItemDecoration(mMailsDecor);
        return recyclerView;
    }

    private RecyclerView findRecyclerView() {
        // The check only guards against an empty layout. The lookup below searches by
        // R.id.recycler_view, not by child position, and findViewById returns null when no view
        // has that id.
        if (mSwipeRefreshLayout.getChildCount() <= 0) {
            throw new IllegalStateException("SwipeRefreshView must contains RecyclerView as first child");
        }
        return (RecyclerView) mSwipeRefreshLayout.findViewById(R.id.recycler_view);
    }

    public HeadersAccessor getHeadersAccessor() {
        return mAccessor;
    }

    public MetaThreadsAdapter getMetaThreadsAdapter() {
        return mMetaThreadsAdapter;
    }

    public SearchPlaceholderDecoration getMailsDecor() {
        return mMailsDecor;
    }

    public abstract HeadersEvent.AdapterSource<T> getReceiver();

    /**
     * Reverses onControllerApplied and the constructor: it notifies the mail adapter, detaches and
     * releases the placeholder decoration, then unregisters the meta-thread observer.
     */
    public void destroy(){
        getMailsAdapter().onControllerDestroyed();
        mRecyclerView.removeItemDecoration(mMailsDecor);
        mMailsDecor.release();
        mMetaThreadsObserver.unregister();
    }

    /**
     * Subclasses override this and call super first, then start their own headers work.
     */
    public void onControllerApplied() {
        getMailsAdapter().onControllerApplied();
        mMetaThreadsObserver.register();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public Context getContext() {
        return mContext;
    }

    public V getCallback() {
        return mCallback;
    }

    public CommonDataManager getDataManager() {
        // Resolved from the context on every call rather than cached.
        return CommonDataManager.from(mContext);
    }

    public String buildEditModeTitle(int selectedSize) {
        // The edit-mode title is just the selection count, so 3 selected items give "3".
        return String.valueOf(selectedSize);
    }

    public void startRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    public void stopRefresh() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public abstract String getMailItemClickName();

    public abstract EndlessAdapter<? extends MailItemsAdapter<T, ?>> getEndlessAdapter();

    public abstract MailItemsAdapter<T, ?> getMailsAdapter();

    @Nullable
    public MailItemsCallback getSnackbarHolder() {
        return mSnackbarHolder;
    }

    public abstract MailViewFragment.HeaderInfo<?> getHeaderInfoFromItem(T message);

    @Override
    public void onAnimationUpdate() {
        // Decoration offsets are recomputed and the view redrawn, so each animation frame of the
        // placeholder becomes visible.
        mRecyclerView.invalidateItemDecorations();
        mRecyclerView.invalidate();
    }

    public EditModeController getEditModeController() {
        return mEditModeController;
    }

    @Analytics
    private void onMetaThreadOpened() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        if (!(context instanceof AnalyticsExempt)) {
            // The map is empty here; the open event carries no parameters.
            AnalyticsTracker.from(context).logEvent("MetaThread_Click_Action", map);
        }
    }

    @Analytics
    private void onMetaThreadQaMarkAction() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", String.valueOf("Mark"));
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("MetaThread_Quick_Action", map);
        }
    }

    @Analytics
    private void onMetaThreadQaClosedWithoutAction() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", String.valueOf("HideNoAction"));
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("MetaThread_Quick_Action", map);
        }
    }

    @Analytics
    private void onMetaThreadQaDeleteAction() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("action", String.valueOf("Delete"));
        if (!(context instanceof AnalyticsExempt)) {
            AnalyticsTracker.from(context).logEvent("MetaThread_Quick_Action", map);
        }
    }

    /**
     * Tracks one quick-actions session per meta thread. Opening sets mIsOpened, and a delete or
     * mark sets mActionPerformed. Closing logs HideNoAction only when the panel was opened and
     * nothing was done, then resets both flags. For example, open then close logs Show and
     * HideNoAction, while open, delete, close logs Show and Delete only.
     */
    public class MetaThreadActions implements MetaThreadActionListener {
        private boolean mActionPerformed = false;
        private boolean mIsOpened = false;

        @Override
        public void onClick(@NonNull MetaThread metaThread) {
            // The application context is used, and starting an activity from a non-activity
            // context needs FLAG_ACTIVITY_NEW_TASK, which is set below. The action string comes
            // from resources, and the extra carries the meta thread's folder id.
            Context context = getDataManager().getApplicationContext();
            context.startActivity(new Intent(context.getString(R.string.action_open_meta_thread_folder))
                    .putExtra("extra_meta_thread_folder", metaThread.getFolderId())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            onMetaThreadOpened();
        }

        @Analytics
        @Override
        public void onActionsOpened(@NonNull MetaThread metaThread) {
            mIsOpened = true;
            Context context = getContext();
            Map<String, String> map = new LinkedHashMap<>();
            map.put("action", String.valueOf("Show"));
            if (!(context instanceof AnalyticsExempt)) {
                AnalyticsTracker.from(context).logEvent("MetaThread_Quick_Action", map);
            }
        }

        @Override
        public void onActionsClosed(@NonNull MetaThread metaThread) {
            // Both flags are checked, so a close without a matching open logs nothing.
            if (!mActionPerformed && mIsOpened) {
                onMetaThreadQaClosedWithoutAction();
            }
            mActionPerformed = false;
            mIsOpened = false;
        }

        @Override
        public void onMoveToBin(@NonNull MetaThread metaThread) {
            getEditModeController().moveToBin(Collections.singletonList(metaThread));
            onMetaThreadQaDeleteAction();
            mActionPerformed = true;
        }

        @Override
        public void onMarkRead(@NonNull MetaThread metaThread) {
            // Marking as read is done by unsetting the unread flag on this single meta thread.
            getEditModeController().mark(MarkOperation.UNREAD_UNSET, Collections.singletonList(metaThread));
            onMetaThreadQaMarkAction();
            mActionPerformed = true;
        }
    }


    /**
     * Receives refresh lifecycle events and updated header lists of type T. The meta-thread
     * observer is also given this callback.
     */
    public interface OnRefreshControllerCallback<T extends MailItem<?>> {
        void onRefreshHeadersStarted();
        void onRefreshHeadersComplete();
        void onUpdateHeadersComplete(List<T> messages);
        void onUpdateMetaThreads();
    }
}
