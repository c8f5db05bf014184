/*
 * Copies field values from one entity onto another of the same type, so an existing instance can
 * be updated in place.
 */
package ru.pelraro.mailbox.content;

/**
 * Copies the fields of one entity onto another of the same kind.
 */
public interface EntityMapper<T> {

    void mapFrom(T from, T to);
}
