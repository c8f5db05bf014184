/*
 * Base for observers that declare the content types they follow; the three event methods do
 * nothing unless a subclass overrides them.
 */
package ru.pelraro.mailbox.content.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Told when data of one of its content types changes, is invalidated or is cleaned up. Subclasses
 * override the events they care about.
 */
public abstract class ResourceObserver {

    private final Set<String> mObserverTypes;

    public ResourceObserver(String... observerTypes) {
        // Duplicate types collapse, the first-given order is kept, and the set cannot be changed
        // after construction.
        mObserverTypes = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(observerTypes)));
    }

    public Set<String> getObserverTypes() {
        return mObserverTypes;
    }

    public void onChanged() {
    }

    public void onInvalidated() {
    }

    public void onCleanedUp() {
    }
}
