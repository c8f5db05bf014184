/*
 * Wraps one value and leaves the matching to the index. A map index matches the exact key, while a
 * trie index matches every text key that starts with the value.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.Collection;
import java.util.List;

/**
 * Picks the groups the index matches for one value; equal selectors compare by that value.
 */
public class Equals<T> implements IndexSelector<T> {

    /**
     * Equality and hash follow this value, so it must stay unchanged while the selector is held in
     * a hashed collection.
     */
    private T mParam;

    public void setParam(T param) {
        mParam = param;
    }

    public T getParam() {
        return mParam;
    }

    @Override
    public Collection<List<T>> select(Index<T> index) {
        // A trie index answers a null value with no groups.
        return index.select(mParam);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Equals<?> that = (Equals<?>) o;
        return mParam != null ? mParam.equals(that.mParam) : that.mParam == null;
    }

    @Override
    public int hashCode() {
        return mParam != null ? mParam.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Equals{" + mParam + '}';
    }
}
