/*
 * PushFilterKey implements it, returning the loader bound to its shared holder.
 */
package ru.pelraro;

/**
 * Gives the loader that brings the push filters up to date with the database.
 */
public interface PushFilterRegistry {
    PushFilterLoader getSynchronizer();
}
