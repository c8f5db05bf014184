/*
 * Builds the manager of search results: each create call returns a new SearchLoader bound to the
 * given data manager and keyed by a MailboxSearch.
 */
package ru.pelraro.mailbox.content.impl;


import ru.pelraro.mailbox.MailboxSearch;
import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Makes the manager of the messages a mailbox search finds.
 */
public class SearchManagerFactory implements EntityManagerFactory<MailMessage, MailboxSearch> {

    private static final long serialVersionUID = -6026358817396012274L;

    @Override
    public EntityManager<MailMessage, MailboxSearch> create(CommonDataManager dataManager) {
        return new SearchLoader(dataManager);
    }
}
