/*
 * Keyed store for Detachable objects under Integer keys, built on KeyValueStore.
 */
package ru.pelraro.util;

import ru.pelraro.mailbox.content.Detachable;

public interface DetachableCache extends KeyValueStore<Integer, Detachable<?>> {
}
