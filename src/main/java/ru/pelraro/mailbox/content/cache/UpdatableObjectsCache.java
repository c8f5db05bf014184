package ru.pelraro.mailbox.content.cache;

import java.util.Collection;

/**
 * Objects of several classes, each class kept apart under its own ids.
 */
public interface UpdatableObjectsCache extends NotificationLockable {

    <T> void registerClass(Class<T> clazz);

    <T, ID> T get(Class<T> clazz, ID id);

    <T, ID> void put(Class<T> clazz, ID id, T data);

    <T, ID> void remove(Class<T> clazz, ID id);

    <T, ID> T updateId(Class<T> clazz, ID oldId, ID newId);

    <ID, T> void update(Class<T> clazz, CacheObjectHolder<ID, T> cacheObjectHolder);

    <ID, T> void update(Class<T> clazz, Collection<CacheObjectHolder<ID, T>> cacheObjectHolders);

    <T> void clear(Class<T> clazz);

    void clearAll();

    <T> int size(Class<T> clazz);

    int sizeAll();
}
