/*
 * Carries the selectors of an index lookup: equality and range selectors grouped per field under
 * AND and OR, plain values per field under AND-NOT and OR-NOT, plus limit, offset and a
 * comparator. Instances come only from Builder, whose chained calls fill four maps of field to set
 * and whose build hands those maps to the private constructor. equals and hashCode use the four
 * maps alone, so queries that differ only in limit, offset or ordering count as equal.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IndexQuery implements Query<IndexField<?, ?>> {

    private Map<IndexField<?, ?>, Set<IndexSelector<?>>> mAndParams;
    private Map<IndexField<?, ?>, Set<IndexSelector<?>>> mOrParams;
    private Map<IndexField<?, ?>, Set<Object>> mAndNotParams;
    private Map<IndexField<?, ?>, Set<Object>> mOrNotParams;
    private int mLimit;
    private int mOffset;
    private Comparator<?> mComparator;
    /**
     * Stores the maps as given, without copying; Builder.build is the only caller.
     */
    private IndexQuery(Map<IndexField<?, ?>, Set<IndexSelector<?>>> andParams, Map<IndexField<?, ?>, Set<IndexSelector<?>>> orParams,
                      Map<IndexField<?, ?>, Set<Object>> andNotParams, Map<IndexField<?, ?>, Set<Object>> orNotParams, int limit, int offset, Comparator<?> comparator) {
        mAndParams = andParams;
        mOrParams = orParams;
        mAndNotParams = andNotParams;
        mOrNotParams = orNotParams;
        mLimit = limit;
        mOffset = offset;
        mComparator = comparator;
    }

    /**
     * Compares the four param maps only; for example the same and filter built with limit 10 and
     * with limit 20 gives two equal queries.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IndexQuery that = (IndexQuery) o;

        if (mAndParams != null ? !mAndParams.equals(that.mAndParams) : that.mAndParams != null) return false;
        if (mOrParams != null ? !mOrParams.equals(that.mOrParams) : that.mOrParams != null) return false;
        if (mAndNotParams != null ? !mAndNotParams.equals(that.mAndNotParams) : that.mAndNotParams != null) return false;
        return mOrNotParams != null ? mOrNotParams.equals(that.mOrNotParams) : that.mOrNotParams == null;

    }

    /**
     * Combines the same four maps as equals with the usual 31 multiplier, keeping hashCode
     * consistent with equals; a null map counts as 0.
     */
    @Override
    public int hashCode() {
        int result = mAndParams != null ? mAndParams.hashCode() : 0;
        result = 31 * result + (mOrParams != null ? mOrParams.hashCode() : 0);
        result = 31 * result + (mAndNotParams != null ? mAndNotParams.hashCode() : 0);
        result = 31 * result + (mOrNotParams != null ? mOrNotParams.hashCode() : 0);
        return result;
    }

    @Override
    public Map<IndexField<?, ?>, Set<IndexSelector<?>>> getAndParams() {
        return mAndParams;
    }

    @Override
    public Map<IndexField<?, ?>, Set<IndexSelector<?>>> getOrParams() {
        return mOrParams;
    }

    @Override
    public Map<IndexField<?, ?>, Set<Object>> getAndNotParams() {
        return mAndNotParams;
    }

    @Override
    public Map<IndexField<?, ?>, Set<Object>> getOrNotParams() {
        return mOrNotParams;
    }

    @Override
    public int getLimit() {
        return mLimit;
    }

    @Override
    public int getOffset() {
        return mOffset;
    }

    @Override
    public Comparator<?> getOrderByParams() {
        return mComparator;
    }

    /**
     * Collects params into fresh HashMaps; build does not copy them, so calls made on this builder
     * after build also change the query already built.
     */
    public static class Builder {
        private Map<IndexField<?, ?>, Set<IndexSelector<?>>> andResult = new HashMap<IndexField<?, ?>, Set<IndexSelector<?>>>();
        private Map<IndexField<?, ?>, Set<IndexSelector<?>>> orResult = new HashMap<IndexField<?, ?>, Set<IndexSelector<?>>>();
        private Map<IndexField<?, ?>, Set<Object>> andNotResult = new HashMap<IndexField<?, ?>, Set<Object>>();
        private Map<IndexField<?, ?>, Set<Object>> orNotResult = new HashMap<IndexField<?, ?>, Set<Object>>();
        private int mLimit;
        private int mOffset;
        private Comparator<?> mComparator;

        public Builder() {
        }

        /**
         * Starts the builder with a single OR equality on indexField.
         */
        public <T> Builder(IndexField<T, ? extends Equals<T>> indexField, T t) {
            this();
            or(indexField, t);
        }

        /**
         * Gets a Between selector from the field itself, sets its bounds, and files it under the
         * field in the AND map.
         */
        public <T extends Comparable<T>> Builder andBetween(IndexField<T, ? extends Between<T>> indexField, T lower, T upper) {
            Between<T> between = indexField.createIndexSelector();
            between.setFromTo(lower, upper);
            addParam(andResult, indexField, between);
            return this;
        }

        /**
         * Several and calls on one field add several Equals selectors to that field's set.
         */
        public <T> Builder and(IndexField<T, ? extends Equals<T>> indexField, T t) {
            Equals<T> equals = indexField.createIndexSelector();
            equals.setParam(t);
            addParam(andResult, indexField, equals);
            return this;
        }

        public <T> Builder or(IndexField<T, ? extends Equals<T>> indexField, T t) {
            Equals<T> equals = indexField.createIndexSelector();
            equals.setParam(t);
            addParam(orResult, indexField, equals);
            return this;
        }

        /**
         * Stores the raw value, not a selector; equal values collapse in the HashSet, so andNot(f,
         * 5) twice leaves {5}.
         */
        public <T> Builder andNot(IndexField<T, ? extends Equals<T>> indexField, T t) {
            addParam(andNotResult, indexField, t);
            return this;
        }

        public <T> Builder orNot(IndexField<T, ? extends Equals<T>> indexField, T t) {
            addParam(orNotResult, indexField, t);
            return this;
        }

        /**
         * Limit and offset stay 0 when never set.
         */
        public Builder limit(int limit) {
            mLimit = limit;
            return this;
        }

        public Builder offset(int offset) {
            mOffset = offset;
            return this;
        }

        /**
         * Replaces any earlier comparator; only the last orderBy call counts.
         */
        public <T> Builder orderBy(Comparator<?> indexField) {
            mComparator = indexField;
            return this;
        }


        public IndexQuery build() {
            return new IndexQuery(andResult, orResult, andNotResult, orNotResult, mLimit, mOffset, mComparator);
        }

        /**
         * Value overload used by andNot and orNot: creates the field's set on first use, then adds
         * t.
         */
        private <T> void addParam(Map<IndexField<?, ?>, Set<Object>> to, IndexField<T, ?> indexField, T t) {
            Set<Object> params = to.get(indexField);
            if (params == null) {
                params = new HashSet<Object>();
                to.put(indexField, params);
            }
            params.add(t);
        }

        /**
         * Selector overload used by and, or and andBetween, chosen because the target map holds
         * selector sets; whether two selectors collapse in the set depends on the selector's
         * equals.
         */
        private <T> void addParam(Map<IndexField<?, ?>, Set<IndexSelector<?>>> to, IndexField<T, ?> indexField, IndexSelector<?> selector) {
            Set<IndexSelector<?>> params = to.get(indexField);
            if (params == null) {
                params = new HashSet<IndexSelector<?>>();
                to.put(indexField, params);
            }
            params.add(selector);
        }
    }
}
