/*
 * Names the fields the cache can index and, for each one, makes the selector type that queries use
 * on it. Each constant pairs a name, returned by toString, with a factory. DATE gets a Between
 * selector, and every other constant an Equals selector. Each createIndexSelector call returns a
 * new selector from the factory.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.Date;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

public class CacheIndexField<T, S extends IndexSelector<T>> implements IndexField<T, S> {

    /**
     * equals and hashCode are not overridden, so fields compare by identity. Maps keyed by
     * IndexField, such as the query parameter maps, match only these same instances.
     */
    public static final IndexField<String, Equals<String>> ACCOUNT = new CacheIndexField<String, Equals<String>>("ACCOUNT", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> THREAD = new CacheIndexField<String, Equals<String>>("THREAD", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> TO = new CacheIndexField<String, Equals<String>>("TO", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> FROM = new CacheIndexField<String, Equals<String>>("FROM", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> SUBJECT = new CacheIndexField<String, Equals<String>>("SUBJECT", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<String, Equals<String>> SNIPPET = new CacheIndexField<String, Equals<String>>("SNIPPET", new IndexSelectorDefaultFactory<String>());
    public static final IndexField<Long, Equals<Long>> FOLDER = new CacheIndexField<Long, Equals<Long>>("FOLDER", new IndexSelectorDefaultFactory<Long>());
    public static final IndexField<Boolean, Equals<Boolean>> IS_NEW = new CacheIndexField<Boolean, Equals<Boolean>>("IS_NEW", new IndexSelectorDefaultFactory<Boolean>());
    public static final IndexField<Boolean, Equals<Boolean>> IS_MARKED = new CacheIndexField<Boolean, Equals<Boolean>>("IS_MARKED", new IndexSelectorDefaultFactory<Boolean>());
    public static final IndexField<Boolean, Equals<Boolean>> HAS_ATTACH = new CacheIndexField<Boolean, Equals<Boolean>>("HAS_ATTACH", new IndexSelectorDefaultFactory<Boolean>());
    public static final IndexField<String, Equals<String>> BODY = new CacheIndexField<String, Equals<String>>("BODY", new IndexSelectorDefaultFactory<String>());
    /**
     * The one range-capable field; Between requires Comparable values, which Date is.
     */
    public static final IndexField<Date, Between<Date>> DATE = new CacheIndexField<Date, Between<Date>>("DATE", new IndexSelectorBetweenFactory<Date>());
    public static final IndexField<MailItemTransactionCategory, Equals<MailItemTransactionCategory>> TRANSACTION_CATEGORY = new CacheIndexField<MailItemTransactionCategory, Equals<MailItemTransactionCategory>>("TRANSACTION_CATEGORY", new IndexSelectorDefaultFactory<MailItemTransactionCategory>());

    /**
     * Used only for toString, not for equality.
     */
    private final String mName;
    private final IndexSelectorFactory<T, S> mIndexSelectorFactory;

    public CacheIndexField(String name, IndexSelectorFactory<T, S> indexSelectorFactory) {
        mName = name;
        mIndexSelectorFactory = indexSelectorFactory;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * A fresh selector on each call, so selectors built for different queries share no state.
     */
    @Override
    public S createIndexSelector() {
        return mIndexSelectorFactory.createIndexSelector();
    }

    /**
     * Lets each constant fix its selector type once, at declaration, while createIndexSelector
     * stays generic.
     */
    private interface IndexSelectorFactory<T, S extends IndexSelector<T>> {
        S createIndexSelector();
    }

    private static class IndexSelectorDefaultFactory<T> implements CacheIndexField.IndexSelectorFactory<T, Equals<T>> {
        @Override
        public Equals<T> createIndexSelector() {
            return new Equals<T>();
        }
    }

    /**
     * Carries the Comparable bound that Between requires, unlike the Equals factory.
     */
    private static class IndexSelectorBetweenFactory<T extends Comparable<T>> implements CacheIndexField.IndexSelectorFactory<T, Between<T>> {
        @Override
        public Between<T> createIndexSelector() {
            return new Between<T>();
        }
    }
}
