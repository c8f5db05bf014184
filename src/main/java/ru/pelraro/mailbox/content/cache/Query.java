/*
 * Describes an index lookup: OR and AND selectors, excluded values for each key, an ordering
 * comparator, and offset and limit paging.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

public interface Query<K> {

    Map<K, Set<IndexSelector<?>>> getOrParams();

    Map<K, Set<IndexSelector<?>>> getAndParams();

    Map<K, Set<Object>> getOrNotParams();

    Map<K, Set<Object>> getAndNotParams();

    Comparator<?> getOrderByParams();

    int getOffset();

    int getLimit();

}
