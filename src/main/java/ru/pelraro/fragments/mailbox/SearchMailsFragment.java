/*
 * Builds a search fragment from a query and a search type by storing a MailboxSearch in its
 * arguments, and later reads it back to create the search controller for the list. The arguments
 * are the only place the search is kept, so it comes back when the platform recreates the fragment
 * from them.
 */
package ru.pelraro.fragments.mailbox;

import android.os.Bundle;

import ru.pelraro.mailbox.ChangeNotifier;
import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.folders.MailItemsController;
import ru.pelraro.mailbox.content.folders.SearchController;

/**
 * The messages that match a search: the cached matches at once, the server's when they come.
 */
public class SearchMailsFragment extends MailsFragment {

    private static final String ARG_SEARCH = "extra_search";

    /**
     * Which part of a message the search text is looked for in.
     */
    public enum SearchType {
        TEXT, FROM, TO, SUBJECT
    }

    public static SearchMailsFragment newInstance(String query, SearchType type) {
        MailboxSearch search = new MailboxSearch();
        // Exactly one field of the search is set per fragment.
        switch (type) {
            case FROM:
                search.setFrom(query);
                break;
            case TO:
                search.setTo(query);
                break;
            case SUBJECT:
                search.setSubject(query);
                break;
            // TEXT and any value not listed above land here and set the search text.
            default:
                search.setSearchText(query);
                break;
        }
        Bundle args = new Bundle();
        args.putParcelable(ARG_SEARCH, search);
        SearchMailsFragment fragment = new SearchMailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MailItemsController<?> createController() {
        // Expects the arguments written by newInstance; the search is read back under the same
        // key.
        MailboxSearch search = getArguments().getParcelable(ARG_SEARCH);
        return new SearchController(this, getRefreshLayout(), this, new ChangeNotifier(this), search,
                getEditModeController(), this);
    }
}
