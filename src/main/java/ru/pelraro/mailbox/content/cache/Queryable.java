package ru.pelraro.mailbox.content.cache;

import java.util.List;

/**
 * Answers queries over index fields of type K.
 */
public interface Queryable<T, K> {

    List<T> query(Query<K> query);
}
