/*
 * Maps each cached class to its index holder. Registering a class again replaces its holder.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Which index holder keeps the indexes of each cached class.
 */
public class IndexManager {

    private final Map<Class<?>, IndexHolder<?, ?>> mHolders = new HashMap<>();

    public <T, ID> void register(Class<T> clazz, IndexHolder<ID, T> indexHolder) {
        mHolders.put(clazz, indexHolder);
    }

    @SuppressWarnings("unchecked")
    public <T> IndexHolder<?, T> getIndexHolder(Class<T> clazz) {
        // The cast holds because register ties each holder's item type to its class. An
        // unregistered class gives null.
        return (IndexHolder<?, T>) mHolders.get(clazz);
    }
}
