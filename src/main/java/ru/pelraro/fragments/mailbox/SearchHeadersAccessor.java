/*
 * Pages and refreshes search results through the shared header accessor, with the search itself as
 * the container id and a search manager factory to read matches.
 */
package ru.pelraro.fragments.mailbox;

import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.SearchManagerFactory;

/**
 * Messages matching a search; the cached matches show at once, the server's follow.
 */
public class SearchHeadersAccessor extends ManagerHeadersAccessor<MailMessage, MailboxSearch> {

    public SearchHeadersAccessor(MailboxFragment fragment, MailboxSearch search) {
        super(fragment, new SearchManagerFactory(), search);
    }
}
