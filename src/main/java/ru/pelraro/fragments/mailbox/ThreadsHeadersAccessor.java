/*
 * Uses the shared header accessor unchanged for threads: the folder id is the container, and the
 * given factory decides which thread entities are read.
 */
package ru.pelraro.fragments.mailbox;

import java.io.Serializable;

import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailItem;

/**
 * Threads of a folder, paged and refreshed like the messages of a folder.
 */
public class ThreadsHeadersAccessor<T extends MailItem<?>, ID extends Serializable> extends ManagerHeadersAccessor<T, ID> {

    public ThreadsHeadersAccessor(MailboxFragment fragment, EntityManagerFactory<T, ID> factory, ID folderId) {
        super(fragment, factory, folderId);
    }
}
