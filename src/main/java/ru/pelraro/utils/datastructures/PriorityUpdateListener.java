/*
 * Callback contract that carries an item together with the priority it held before the change.
 */
package ru.pelraro.utils.datastructures;

/**
 * Told when an item's priority changed, with the priority it had before.
 */
public interface PriorityUpdateListener<P, T> {
    void onPriorityChanged(P oldPriority, T item);
}
