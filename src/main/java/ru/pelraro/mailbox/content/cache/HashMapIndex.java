/*
 * Exact-key index over a hash map. Its keys are unordered, so Between scans all of them.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.HashMap;

/**
 * Matches a key exactly.
 */
public class HashMapIndex<T> extends MapIndex<T> {

    public HashMapIndex() {
        super(new HashMap<Object, java.util.List<T>>());
    }

    @Override
    public Index<T> copy() {
        return copyInto(new HashMapIndex<T>());
    }
}
