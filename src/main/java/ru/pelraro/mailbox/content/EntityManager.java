/*
 * Declares, per entity type T and container P, three load operations: reading the cache,
 * refreshing, and fetching more from an offset. Each returns a loader that is configured fluently
 * and then run by load() or countOf().
 */
package ru.pelraro.mailbox.content;

import java.util.List;

import ru.pelraro.mailbox.cmd.server.RequestInitiator;

/**
 * Loads entities of type T for a container P (a folder, a thread, a search), from the cache or
 * from the server.
 */
public interface EntityManager<T, P> {

    /**
     * Only the cache read declares AccessibilityException here; refresh and getMore defer their
     * checks to the loader's load() or countOf().
     */
    EntityLoader<List<T>, ?> getFromCache(P param) throws AccessibilityException;

    EntityLoader<Void, ?> refresh(P param);

    /**
     * The offset is where the next page starts, e.g. 50 after fifty items were shown.
     */
    EntityLoader<Void, ?> getMore(P param, int offset);

    /**
     * One load, set up like any access-checked action and then run with load() or countOf().
     */
    interface EntityLoader<R, L extends EntityLoader<R, ?>> extends ActionBuilder<L> {

        /**
         * Self-typed L lets limit and requestInitiator chain on the concrete loader.
         */
        L limit(int limit);

        L requestInitiator(RequestInitiator initiator);

        R load() throws AccessibilityException;

        int countOf() throws AccessibilityException;
    }
}
