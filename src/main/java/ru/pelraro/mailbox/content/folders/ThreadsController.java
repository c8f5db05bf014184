/*
 * Drives a mailbox list that shows the threads of one folder instead of single messages. The
 * constructor builds a ThreadsAdapter over a ChangeNotifier for the item source, then wraps it in
 * a BannersAdapterWrapper together with an id decorator, an ad adapter, the meta-threads adapter
 * and a plate adapter, and hands both to the base controller through setAdapters. The same
 * notifier is given to the meta-threads adapter and lists both adapters as its observers. Headers
 * are loaded only in onControllerApplied, and destroy detaches the plate from the connection class
 * manager.
 */
package ru.pelraro.mailbox.content.folders;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.ConnectionClassManager;
import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.AdapterEventListeners;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.MailItemsAdapter;
import ru.pelraro.fragments.adapter.CustomIdDecorator;
import ru.pelraro.fragments.adapter.ItemSpacing;
import ru.pelraro.fragments.adapter.PlateAdapter;
import ru.pelraro.fragments.adapter.ThreadsAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.fragments.mailbox.ThreadHeaderInfo;
import ru.pelraro.fragments.mailbox.ThreadsHeadersAccessor;
import ru.pelraro.mailbox.AdapterObserver;
import ru.pelraro.mailbox.ChangeNotifier;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.impl.ThreadsManagerFactory;

public class ThreadsController extends MailItemsController<MailThreadRepresentation> {

    private final ThreadsAdapter mAdapter;
    /**
     * Kept as a field so that destroy can remove the same plate instance from the connection class
     * manager's listeners.
     */
    private PlateAdapter mPlateAdapter;

    public ThreadsController(MailboxFragment fragment, SwipeRefreshLayout refreshLayout, MailboxItemSource itemSource,
                             OnRefreshControllerCallback<MailThreadRepresentation> callback, EditModeController editModeController, MailBoxFolder folder,
                             MailItemsCallback mailItemsListener) {
        // The headers accessor must exist before the super call returns, so it is built by a
        // static helper from the folder id. The placeholder is the one for a folder with no
        // threads.
        super(refreshLayout, callback, SearchPlaceholderDecoration.forNoThreadsInFolder(), editModeController, createHeadersAccessor(fragment, folder.getId()), mailItemsListener, fragment.getActivity());
        ChangeNotifier changeNotifier = new ChangeNotifier(itemSource);
        mAdapter = new ThreadsAdapter(getContext(), changeNotifier, getHeadersAccessor());
        mPlateAdapter = new PlateAdapter(fragment.getActivity());
        ConnectionClassManager mManager = getConnectionClassManager();
        // The plate follows connection class changes only if the manager is active at construction
        // time, while destroy calls removeListener in either case.
        if (mManager.isActive()) {
            mManager.addListener(mPlateAdapter);
        }
        BannersAdapterWrapper.AdapterEntry plateAdapterEntry = new BannersAdapterWrapper.AdapterEntry(mPlateAdapter);
        plateAdapterEntry.setState(new ItemSpacing(0, 0));
        AdAdapter adAdapter = new AdAdapter(getContext(), fragment.getActivity());
        BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(
                mAdapter, getThreadsAdapterDecorator(mAdapter), adAdapter, getMetaThreadsAdapter(), plateAdapterEntry);
        // The plate is registered for each listener kind it implements; each cast picks which
        // listener overload registers it.
        if (bannersAdapterWrapper.getListeners() != null) {
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.StateListener) mPlateAdapter);
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.ShowNextListener) mPlateAdapter);
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.ReloadListener) mPlateAdapter);
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.ActivityResultListener) mPlateAdapter);
        }
        setAdapters(mAdapter, bannersAdapterWrapper);
        // The notifier was created before either adapter existed, so the meta-threads adapter and
        // the observer list are wired up last, once both adapters are built.
        getMetaThreadsAdapter().setChangeNotifier(changeNotifier);
        changeNotifier.setObservers(Arrays.asList(new AdapterObserver[]{mAdapter, getMetaThreadsAdapter()}));
    }

    /**
     * Static because it runs inside the super(...) arguments, before any instance field can be
     * used.
     */
    private static HeadersAccessor<MailThreadRepresentation> createHeadersAccessor(MailboxFragment fragment, Long folderId) {
        return new ThreadsHeadersAccessor<>(fragment, new ThreadsManagerFactory(), folderId);
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // The constructor loads nothing, so the first load of thread headers happens here, after
        // the base class has applied the controller.
        getHeadersAccessor().load();
    }

    @Override
    public String getMailItemClickName() {
        return "ThreadClick";
    }

    /**
     * Each row's custom id is the id of the last message in that thread. For example, position 3
     * yields getItem(3).getLastMessageId().
     */
    private CustomIdDecorator.AdapterDecorator getThreadsAdapterDecorator(ThreadsAdapter decorated) {
        return new CustomIdDecorator.AdapterDecorator<MailItemsAdapter<MailThreadRepresentation, ThreadsAdapter.ThreadViewHolder>,
                String>(decorated) {

            @Override
            public String getCustomId(int position) {
                // getAdapter is typed by the decorator's generic bound, so it is cast back to
                // ThreadsAdapter to reach getItem.
                return ((ThreadsAdapter) getAdapter()).getItem(position).getLastMessageId();
            }
        };
    }

    @Override
    public MailViewFragment.HeaderInfo<?> getHeaderInfoFromItem(MailThreadRepresentation item) {
        return new ThreadHeaderInfo(item);
    }

    @Override
    public ThreadsAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after the base teardown and removes the plate registered in the constructor.
        getConnectionClassManager().removeListener(mPlateAdapter);
    }
}
