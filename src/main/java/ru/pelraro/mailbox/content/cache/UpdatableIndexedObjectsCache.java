package ru.pelraro.mailbox.content.cache;

/**
 * An objects cache whose per-class indexes can be replaced by a copy made elsewhere.
 */
public interface UpdatableIndexedObjectsCache extends UpdatableObjectsCache {

    <T, ID> void updateIndex(Class<T> clazz, IndexHolder<ID, T> indexHolder);
}
