/*
 * Drives a mailbox list of single messages that come from a MailboxSearch. The public constructor
 * builds a SearchHeadersAccessor from the search and delegates to a package-private constructor
 * that takes any HeadersAccessor. That constructor builds a MessagesAdapter over the item source
 * and a banners wrapper from the overridable createBannersAdapterWrapper, then passes both to
 * setAdapters. Headers events go to a SearchHeadersEventReceiver. Each item's header info carries
 * the search, so a message opened from the list stays tied to it.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import ru.pelraro.fragments.adapter.AdAdapter;
import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.MessagesAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.HeadersAccessor;
import ru.pelraro.fragments.mailbox.HeadersEvent;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SearchHeaderInfo;
import ru.pelraro.fragments.mailbox.SearchHeadersAccessor;
import ru.pelraro.fragments.mailbox.SearchHeadersEventReceiver;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailMessage;

public class VirtualFolderController extends MailItemsController<MailMessage> {

    /**
     * Read again in onControllerApplied to decide whether to load, and attached to every header
     * info built from an item.
     */
    private final MailboxSearch mMailBoxSearch;
    private final MessagesAdapter mAdapter;

    public VirtualFolderController(MailboxFragment fragment, SwipeRefreshLayout refreshLayout,
                                   OnRefreshControllerCallback<MailMessage> callback, MailboxItemSource itemSource,
                                   SearchPlaceholderDecoration placeholderDecoration, MailboxSearch mailBoxSearch,
                                   EditModeController editModeController, MailItemsCallback callbackList) {
        this(fragment, refreshLayout, callback, itemSource, placeholderDecoration, mailBoxSearch,
                editModeController, createAccessor(fragment, mailBoxSearch), callbackList);
    }

    @NonNull
    private static SearchHeadersAccessor createAccessor(MailboxFragment fragment, MailboxSearch search) {
        return new SearchHeadersAccessor(fragment, search);
    }

    /**
     * Takes the accessor as a parameter, so code in the same package can supply a HeadersAccessor
     * other than the search-based one.
     */
    VirtualFolderController(MailboxFragment fragment, SwipeRefreshLayout refreshLayout,
                            OnRefreshControllerCallback<MailMessage> callback, MailboxItemSource itemSource,
                            SearchPlaceholderDecoration placeholderDecoration, MailboxSearch mailBoxSearch,
                            EditModeController editModeController, HeadersAccessor<MailMessage> headersAccessor,
                            MailItemsCallback callbackList) {
        super(refreshLayout, callback, placeholderDecoration, editModeController, headersAccessor, callbackList, fragment.getActivity());
        mMailBoxSearch = mailBoxSearch;
        // The context is cast to AccessibilityErrorDelegate, so the activity behind the fragment
        // must implement it or construction fails with ClassCastException.
        AccessCallBackHolder accessCallBackHolder = new AccessCallBackHolder((AccessibilityErrorDelegate) getContext(), null);
        mAdapter = new MessagesAdapter(getContext(), itemSource, accessCallBackHolder, getHeadersAccessor());
        // The factory method is called from the constructor, so an override runs before any fields
        // of its own subclass are assigned.
        BannersAdapterWrapper wrapper = createBannersAdapterWrapper(mAdapter, fragment.getActivity());
        setAdapters(mAdapter, wrapper);
    }

    protected BannersAdapterWrapper createBannersAdapterWrapper(MessagesAdapter messagesAdapter, Activity activity) {
        // Combines the messages adapter, an ad adapter and the meta-threads adapter. Unlike the
        // threads list, it has no plate entry.
        return new BannersAdapterWrapper(messagesAdapter, new AdAdapter(getContext(), activity), getMetaThreadsAdapter());
    }

    @Override
    HeadersEvent.AdapterSource<MailMessage> createHeadersEventReceiver() {
        // The receiver is given this controller so that header events are handled against it.
        return new SearchHeadersEventReceiver<>(this);
    }

    @Override
    public void onControllerApplied() {
        super.onControllerApplied();
        // With empty or null search text nothing loads and no refresh indicator is shown, unless
        // the search is the one of a folder (a virtual folder, or a folder kept to its list filter).
        if (!TextUtils.isEmpty(mMailBoxSearch.getSearchText()) || mMailBoxSearch.getMailBoxFolder() != null) {
            // The refresh indicator is started before the load begins, so it is already visible
            // while headers are fetched.
            startRefresh();
            getHeadersAccessor().load();
        }
    }

    @Override
    public String getMailItemClickName() {
        return "MailClick";
    }

    @Override
    public MessagesAdapter getMailsAdapter() {
        return mAdapter;
    }

    @Override
    public SearchHeaderInfo<MailMessage> getHeaderInfoFromItem(MailMessage item) {
        // Wraps the plain message header info together with the search. A message clicked in
        // search results therefore yields SearchHeaderInfo(MailMessageHeaderInfo(item), search).
        return new SearchHeaderInfo<>(getHeaderInfo(item), mMailBoxSearch);
    }

    @NonNull
    private MailViewFragment.MailMessageHeaderInfo getHeaderInfo(MailMessage item) {
        return new MailViewFragment.MailMessageHeaderInfo(item);
    }
}
