/*
 * Lists the messages of one mail thread. The headers accessor is keyed by the thread's id, and the
 * ThreadMessagesAdapter gets an access callback holder that uses the hosting activity as its error
 * delegate. A ThreadHeaderAdapter for the thread representation is placed in the banner wrapper.
 * On apply the headers are refreshed, and each opened message's header info carries the thread id.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.CustomIdDecorator;
import ru.pelraro.fragments.adapter.ItemSpacing;
import ru.pelraro.fragments.adapter.ThreadHeaderAdapter;
import ru.pelraro.fragments.adapter.ThreadMessagesAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.ManagerHeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.fragments.mailbox.ThreadMailHeaderInfo;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThreadRepresentation;
import ru.pelraro.mailbox.content.impl.ThreadMessagesManagerFactory;

public class ThreadMessagesController extends MailItemsController<MailMessage> {

    private final ThreadMessagesAdapter mAdapter;
    private final MailThreadRepresentation mRepresentation;
    private final ThreadHeaderAdapter mHeaderAdapter;

    public ThreadMessagesController(MailboxFragment fragment,
                                    SwipeRefreshLayout swipeRefreshLayout,
                                    OnRefreshControllerCallback<MailMessage> callback,
                                    MailboxItemSource dataSource,
                                    EditModeController editModeController,
                                    MailThreadRepresentation representation,
                                    MailItemsCallback snackbarHolder) {
        // The headers accessor is built statically from the representation, because
        // mRepresentation is only assigned after super returns.
        super(swipeRefreshLayout,
                callback,
                SearchPlaceholderDecoration.forNoThreads(),
                editModeController,
                createHeadersAccessor(fragment, representation),
                snackbarHolder,
                fragment.getActivity());
        mRepresentation = representation;

        // getContext is fragment.getActivity() here, so the hosting activity must implement
        // AccessibilityErrorDelegate or this cast throws ClassCastException.
        AccessibilityErrorDelegate delegate = (AccessibilityErrorDelegate) getContext();
        AccessCallBackHolder callBackHolder = new AccessCallBackHolder(delegate, null);

        mAdapter = new ThreadMessagesAdapter(getContext(), dataSource,
                getHeadersAccessor(), callBackHolder);
        mHeaderAdapter = new ThreadHeaderAdapter(getContext(), mRepresentation);
        // The header adapter is created before this call because the banner wrapper needs it as an
        // entry and as an added source.
        setAdapters(mAdapter, createBannersAdapterWrapper(mAdapter, mHeaderAdapter, fragment.getActivity()));
    }

    private static HeadersAccessor createHeadersAccessor(MailboxFragment fragment,
                                                         MailThreadRepresentation representation) {
        return new ManagerHeadersAccessor<>(fragment, new ThreadMessagesManagerFactory(),
                representation.getMailThread().getId());
    }

    private BannersAdapterWrapper createBannersAdapterWrapper(ThreadMessagesAdapter adapter,
                                                              ThreadHeaderAdapter headerAdapter,
                                                              Activity activity) {
        // The same header adapter is used twice: as an entry in the wrapper's constructor and,
        // below, as a decorated source with its own ids.
        BannersAdapterWrapper.AdapterEntry headerAdapterEntry = new BannersAdapterWrapper.AdapterEntry(headerAdapter);
        BannersAdapterWrapper adapterWrapper = new BannersAdapterWrapper(
                adapter, new AdAdapter(getContext(), activity), getMetaThreadsAdapter(), headerAdapterEntry);
        // Adds the header adapter as source 3, with ids taken from the header adapter and zero
        // spacing; refresh rebuilds the layout after the change.
        adapterWrapper.addSource(3,
                new CustomIdDecorator.AdapterDecorator(headerAdapter) {
                    @Override
                    public Long getCustomId(int position) {
                        // Ids come from the header adapter at the same position, so the wrapper
                        // sees stable ids for header rows.
                        return headerAdapter.getItemId(position);
                    }
                }, new ItemSpacing(0, 0));
        adapterWrapper.refresh();
        return adapterWrapper;
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // As in the folder controller, headers are refreshed only after observing has started in
        // the superclass.
        getHeadersAccessor().refresh();
    }

    @Override
    public String getMailItemClickName() {
        // Differs from the folder controller's "MailClick", so thread clicks are reported
        // separately.
        return "ThreadMailClick";
    }

    @Override
    public ThreadMessagesAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public MailViewFragment.HeaderInfo<MailMessage> getHeaderInfoFromItem(MailMessage message) {
        MailViewFragment.MailMessageHeaderInfo headerInfo = getHeaderInfo(message);
        // Wraps the plain message header info together with the thread id from the representation
        // given at construction.
        return new ThreadMailHeaderInfo<>(headerInfo, mRepresentation.getMailThread().getId());
    }

    @NonNull
    private MailViewFragment.MailMessageHeaderInfo getHeaderInfo(MailMessage message) {
        return new MailViewFragment.MailMessageHeaderInfo(message);
    }

    /**
     * Exposes the same header adapter that was placed in the banner wrapper.
     */
    public ThreadHeaderAdapter getHeaderAdapter() {
        return mHeaderAdapter;
    }
}
