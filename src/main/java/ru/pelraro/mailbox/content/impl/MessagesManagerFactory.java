/*
 * Builds the manager of a folder's messages: each create call returns a new MessagesLoader bound
 * to the data manager it is given.
 */
package ru.pelraro.mailbox.content.impl;


import ru.pelraro.mailbox.content.EntityManager;
import ru.pelraro.mailbox.content.EntityManagerFactory;
import ru.pelraro.mailbox.content.MailMessage;

/**
 * Makes the manager of the messages of a folder.
 */
public class MessagesManagerFactory implements EntityManagerFactory<MailMessage, Long> {

    private static final long serialVersionUID = 5167362102442517641L;

    @Override
    public EntityManager<MailMessage, Long> create(CommonDataManager dataManager) {
        return new MessagesLoader(dataManager);
    }
}
