/*
 * Holds the data manager that concrete entity managers hand to every loader they create.
 */
package ru.pelraro.mailbox.content.impl;

import ru.pelraro.mailbox.content.EntityManager;

/**
 * An entity manager whose loaders work through the data manager.
 */
abstract class BaseEntityManager<T, P> implements EntityManager<T, P> {

    private final CommonDataManager mDataManager;

    BaseEntityManager(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    protected CommonDataManager getDataManager() {
        return mDataManager;
    }
}
