/*
 * Base for loaders whose result is a list read straight from the caches; the count is the size of
 * that same list.
 */
package ru.pelraro.mailbox.content.impl;

import android.content.Context;

import java.util.List;

import ru.pelraro.mailbox.content.AccessibilityException;

/**
 * Loads items from the data manager's in-memory caches, without the server or the database.
 */
abstract class FromCacheLoader<P, T, L extends FromCacheLoader<P, T, ?>> extends BaseEntityLoader<P, List<T>, L> {

    FromCacheLoader(Context context, CommonDataManager dataManager, P queryParam) {
        super(context, dataManager, queryParam);
    }

    @Override
    protected int countOfInternal() throws AccessibilityException {
        // Counting runs a full loadInternal, and an empty list counts 0.
        return loadInternal().size();
    }
}
