package ru.pelraro.mailbox.content.cache;

import java.util.Collection;
import java.util.List;

/**
 * A condition on one index field that picks the matching groups of an index.
 */
public interface IndexSelector<T> {

    Collection<List<T>> select(Index<T> index);
}
