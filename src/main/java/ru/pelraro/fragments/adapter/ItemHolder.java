/*
 * Lets code that holds a row ask which item it shows.
 */
package ru.pelraro.fragments.adapter;

/**
 * A row holder that shows one item.
 */
public interface ItemHolder<T> {
    T getItem();
}
