/*
 * Implementations take the rows already queried and return the subset to keep.
 */
package ru.pelraro.mailbox.cmd.database;

import java.util.Collection;

/**
 * Narrows selected ad rows in memory, for rules SQL cannot express.
 */
public interface BannersFilter<T> {
    Collection<T> filterCollection(Collection<T> items);
}
