/*
 * Shows mail search results. It passes its parent a search-empty placeholder and a
 * SearchHeadersAccessor built from the fragment and the search query object. Its banner wrapper is
 * constructed with only the messages adapter. Every header info it returns is flagged as opened
 * from search.
 */
package ru.pelraro.mailbox.content.folders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

import ru.pelraro.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.fragments.adapter.MessagesAdapter;
import ru.pelraro.fragments.mailbox.EditModeController;
import ru.pelraro.fragments.mailbox.ManagerHeadersAccessor;
import ru.pelraro.fragments.mailbox.MailItemsCallback;
import ru.pelraro.fragments.mailbox.MailboxFragment;
import ru.pelraro.fragments.mailbox.SearchHeaderInfo;
import ru.pelraro.fragments.mailbox.SearchHeadersAccessor;
import ru.pelraro.fragments.mailbox.SearchPlaceholderDecoration;
import ru.pelraro.mailbox.MailboxItemSource;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailMessage;

public class SearchController extends VirtualFolderController {
    public SearchController(MailboxFragment fragment,
                            SwipeRefreshLayout swipeRefreshLayout,
                            OnRefreshControllerCallback<MailMessage> callback,
                            MailboxItemSource dataSource,
                            MailboxSearch dataType,
                            EditModeController editModeController,
                            MailItemsCallback snackbarHolder) {
        super(fragment,
                swipeRefreshLayout,
                callback,
                dataSource,
                SearchPlaceholderDecoration.forSearchEmpty(),
                dataType,
                editModeController,
                createAccessor(fragment, dataType),
                snackbarHolder);
    }

    /**
     * Static because it is evaluated in the super call, before the instance is constructed.
     */
    @NonNull
    private static ManagerHeadersAccessor<MailMessage, MailboxSearch> createAccessor(MailboxFragment fragment, MailboxSearch dataType) {
        return new SearchHeadersAccessor(fragment, dataType);
    }

    @Override
    protected BannersAdapterWrapper createBannersAdapterWrapper(MessagesAdapter adapter, Activity activity) {
        return new BannersAdapterWrapper(adapter);
    }

    @Override
    public SearchHeaderInfo<MailMessage> getHeaderInfoFromItem(MailMessage message) {
        // The parent already returns a SearchHeaderInfo. Only the flag below is changed, on that
        // same object.
        SearchHeaderInfo<MailMessage> headerInfo = super.getHeaderInfoFromItem(message);
        headerInfo.setFromSearchActivity(true);
        return headerInfo;
    }
}
