/*
 * A composite list's contract: look up a row's source, and attach observers to the sources behind
 * it.
 */
package ru.pelraro.fragments.adapter;

/**
 * Maps the rows of a composite list onto its sources and lets the composite observe them.
 */
public interface ObserverRegistrar<T> {

    /**
     * Positions outside the current rows throw.
     */
    ConvertPositionInfo getPositionInfo(int position) throws IndexOutOfBoundsException;

    /**
     * A source changed: the mapping is rebuilt before the next lookup.
     */
    void onChanged();

    void registerObserver(T observer);

    void unregisterObserver(T observer);
}
