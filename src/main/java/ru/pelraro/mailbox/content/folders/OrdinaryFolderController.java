/*
 * Controls a regular mail folder. It builds a headers accessor scoped to the folder id and a
 * RegularMailMessagesAdapter, then a banner wrapper that combines the mail adapter, an ad adapter,
 * the meta-thread adapter and a plate adapter. The mail and meta-thread adapters are both made
 * observers of one ChangeNotifier built from the item source, so a single change reaches both
 * lists. Applying the controller refreshes headers. Destroying it also removes the plate adapter
 * from the connection class manager.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import java.util.Arrays;

import ru.pelraro.ConnectionClassManager;
import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.AdapterEventListeners;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.ItemFactory;
import ru.pelraro.fragments.adapter.ItemSpacing;
import ru.pelraro.fragments.adapter.OutboxItemFactory;
import ru.pelraro.fragments.adapter.PlateAdapter;
import ru.pelraro.fragments.adapter.RegularMailMessagesAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.ManagerHeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.mailbox.AdapterObserver;
import ru.pelraro.mailbox.ChangeNotifier;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.MessagesManagerFactory;

public class OrdinaryFolderController extends MailItemsController<MailMessage> {

    /**
     * The mail adapter is created once and returned by getMailsAdapter. The banner wrapper built
     * below also holds it.
     */
    private final RegularMailMessagesAdapter mAdapter;
    /**
     * Set as a side effect of createBannersAdapterWrapper, so it is non-null only after
     * setAdapters is called in the constructor.
     */
    private PlateAdapter mPlateAdapter;

    public OrdinaryFolderController(FragmentActivity activity,
                                    MailboxFragment fragment,
                                    SwipeRefreshLayout swipeRefreshLayout,
                                    MailboxItemSource dataSource,
                                    OnRefreshControllerCallback<MailMessage> callback,
                                    EditModeController editModeController,
                                    MailBoxFolder folder,
                                    MailItemsCallback snackbarHolder,
                                    Activity adapterActivity) {
        // The accessor factory is static because it is evaluated in the super call, before this
        // instance's fields exist. The activity serves as the controller context.
        super(swipeRefreshLayout,
                callback,
                SearchPlaceholderDecoration.forNoMails(),
                editModeController,
                createHeadersAccessor(fragment, folder.getId()),
                snackbarHolder, activity);
        // One notifier is shared by the mail adapter and the meta-thread adapter, so both react to
        // the same change.
        ChangeNotifier changeActions = new ChangeNotifier(dataSource);
        mAdapter = new RegularMailMessagesAdapter(getContext(), changeActions, getHeadersAccessor());
        // mAdapter must already be assigned here, since it is passed both as the mail adapter and
        // into the banner wrapper.
        setAdapters(mAdapter, createBannersAdapterWrapper(mAdapter, activity, folder.getId(), adapterActivity));
        getMetaThreadsAdapter().setChangeNotifier(changeActions);
        // The observers are set after both adapters exist, and the meta-thread adapter receives
        // the same notifier on the line above.
        changeActions.setObservers(Arrays.asList(new AdapterObserver[]{mAdapter, getMetaThreadsAdapter()}));
    }

    private static HeadersAccessor createHeadersAccessor(MailboxFragment fragment, Long folderId) {
        return new ManagerHeadersAccessor<>(fragment, new MessagesManagerFactory(), folderId);
    }

    private BannersAdapterWrapper createBannersAdapterWrapper(RegularMailMessagesAdapter adapter,
                                                              FragmentActivity activity,
                                                              long folderId,
                                                              Activity adapterActivity) {
        // A fresh plate adapter is created each time this runs, and it overwrites the field that
        // destroy later uses.
        mPlateAdapter = new PlateAdapter(activity);
        ConnectionClassManager connectionClassManager = getConnectionClassManager();
        // Registered only when active, but destroy removes it unconditionally.
        if (connectionClassManager.isActive()) {
            connectionClassManager.addListener(mPlateAdapter);
        }
        BannersAdapterWrapper.AdapterEntry plateEntry = new BannersAdapterWrapper.AdapterEntry(mPlateAdapter);
        // The plate entry gets zero spacing on both sides.
        plateEntry.setState(new ItemSpacing(0, 0));
        // The outbox folder gets its own item factory, and every other folder id uses the default
        // one.
        ItemFactory itemFactory = MailBoxFolder.isOutbox(folderId)
                ? new OutboxItemFactory()
                : new ItemFactory();
        BannersAdapterWrapper bannersAdapterWrapper = new BannersAdapterWrapper(adapter,
                new AdAdapter(getContext(), adapterActivity),
                getMetaThreadsAdapter(),
                itemFactory,
                plateEntry);
        // The plate adapter is registered for each listener kind it implements.
        if (bannersAdapterWrapper.getListeners() != null) {
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.StateListener) mPlateAdapter);
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.ShowNextListener) mPlateAdapter);
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.ReloadListener) mPlateAdapter);
            bannersAdapterWrapper.getListeners().addListener((AdapterEventListeners.ActivityResultListener) mPlateAdapter);
        }
        return bannersAdapterWrapper;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Runs after the base teardown and pairs with the conditional addListener made at
        // construction.
        getConnectionClassManager().removeListener(mPlateAdapter);
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // Headers are refreshed only after the base class has started observing, so the results
        // reach the adapter.
        getHeadersAccessor().refresh();
    }

    @Override
    public String getMailItemClickName() {
        // Click name this controller reports; thread lists return a different one.
        return "MailClick";
    }

    @Override
    public RegularMailMessagesAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public MailViewFragment.HeaderInfo<?> getHeaderInfoFromItem(MailMessage message) {
        // Wraps the message directly, without any extra context such as a thread id.
        return new MailViewFragment.MailMessageHeaderInfo(message);
    }
}
