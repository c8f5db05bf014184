/*
 * Pairs subscribe and unsubscribe calls for an observer's lifetime.
 */
package ru.pelraro.fragments.adapter.metathreads;

public interface ObserverRegistration {
    void register();

    void unregister();
}
