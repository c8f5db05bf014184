/*
 * Serializable recipe for an EntityManager over T and ID, built against a data manager supplied
 * when needed.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Makes the entity manager of one kind of list; kept by events, so it is serializable.
 */
public interface EntityManagerFactory<T, ID> extends Serializable {

    EntityManager<T, ID> create(CommonDataManager dataManager);
}
