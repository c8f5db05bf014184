package ru.pelraro.mailbox.content.cache;

/**
 * A cache whose indexes can be replaced by a fresh copy.
 */
public interface IndexUpdatableCache<ID, T> {

    void updateIndexes(IndexHolder<ID, T> indexHolder);
}
