package ru.pelraro.mailbox.content.cache;

/**
 * A field items are indexed by, and the kind of selector queries on it use.
 */
public interface IndexField<T, S extends IndexSelector<T>> {

    S createIndexSelector();
}
