package ru.pelraro.mailbox.content.cache;

/**
 * An object that can make an independent copy of itself.
 */
public interface Copyable<T> {

    T copy();
}
