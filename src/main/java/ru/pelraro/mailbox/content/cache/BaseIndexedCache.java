/*
 * Answers queries over cached items by reading the indexes of a replaceable index holder, on top
 * of the buffered cache. A query runs its clauses in a fixed order: OR selectors, OR-NOT keys, AND
 * selectors, AND-NOT keys, then sorting, then offset and limit. A null list passes between the
 * steps to mean nothing has been collected yet. The first step with parameters seeds the running
 * list, and later steps widen or narrow it. When the holder reports no index, the query yields an
 * empty list.
 */
package ru.pelraro.mailbox.content.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.ResourceObservable;

public abstract class BaseIndexedCache<T extends Comparable<T>, ROW_ID> extends BufferedCacheImpl<T, ROW_ID>
        implements IndexUpdatableCache<ROW_ID, T>, Queryable<T, IndexField<?, ?>> {

    /**
     * Not final, because updateIndexes swaps in a new holder; each query step reads whichever
     * holder is current.
     */
    private IndexHolder<?, T> mIndexHolder;

    public BaseIndexedCache(MailboxContext context, ResourceObservable observable, IndexHolder<ROW_ID, T> indexHolder) {
        super(context, observable);
        mIndexHolder = indexHolder;
    }

    public IndexHolder<?, T> getIndexHolder() {
        return mIndexHolder;
    }

    /**
     * Replaces the holder wholesale, so queries run after this see only the new indexes.
     */
    @Override
    public void updateIndexes(IndexHolder<ROW_ID, T> indexHolder) {
        mIndexHolder = indexHolder;
    }

    @Override
    public List<T> query(Query<IndexField<?,?>> query) {
        final List<T> result;
        // OR steps widen the running list and AND steps narrow it. For example, with no OR clauses
        // the first AND selector seeds the list, and every later AND selector intersects with it.
        if (mIndexHolder.hasIndex()) {
            List<T> data = execOr(query.getOrParams(), null);
            data = execOrNot(query.getOrNotParams(), data);
            data = execAnd(query.getAndParams(), data);
            data = execAndNot(query.getAndNotParams(), data);
            result = execOrderBy(query.getOrderByParams(), data);
        } else {
            // Without an index no clause is evaluated, and the null check in trimToOffsetAndLimit
            // turns this into an empty list.
            result = null;
        }
        return trimToOffsetAndLimit(query, result);
    }

    /**
     * The comparator is a raw type. When it or the data is null, the list keeps the order the
     * earlier steps left.
     */
    private List<T> execOrderBy(Comparator comparator, List<T> data) {
        if (comparator != null && data != null) {
            // Sorts in place.
            Collections.sort(data, comparator);
        }
        return data;
    }

    /**
     * A negative offset or limit is clamped to 0, and a limit of 0 means no limit, so with both at
     * 0 the list comes back whole. For example, 10 items with offset 8 and limit 5 give toIndex
     * min(10, 13) = 10, so items 8 and 9. An offset at or past the end, or null data, gives an
     * empty list. A trimmed result is a subList view over data.
     */
    private List<T> trimToOffsetAndLimit(Query<IndexField<?, ?>> query, List<T> data) {
        if (data == null || query.getOffset() >= data.size()) {
            data = Collections.emptyList();
        } else {
            int offset = Math.max(0, query.getOffset());
            int limit = Math.max(0, query.getLimit());
            if (offset > 0 || limit > 0) {
                int toIndex;
                if (limit == 0) {
                    toIndex = data.size();
                } else {
                    toIndex = Math.min(data.size(), limit + offset);
                }
                data = data.subList(offset, toIndex);
            }
        }
        return data;
    }

    /**
     * Walks every field and each of its selectors in turn. The first selection seeds the list when
     * nothing was collected yet, and each later selection keeps only items it also returned, so
     * selectors combine as an intersection.
     */
    private List<T> execAnd(Map<IndexField<?,?>, Set<IndexSelector<?>>> params, List<T> data) {
        for (Map.Entry<IndexField<?, ?>, Set<IndexSelector<?>>> entry : params.entrySet()) {
            IndexField<?, ?> indexField = entry.getKey();
            Set<IndexSelector<?>> selectors = entry.getValue();
            Index<Object> index = (Index<Object>) mIndexHolder.getIndex(indexField);
            for (IndexSelector<?> selector : selectors) {
                Collection<List<T>> firstCollection = (Collection) ((IndexSelector<Object>) selector).select(index);
                if (data == null) {
                    data = initResult(firstCollection);
                } else {
                    // Flattens all of the selection's lists into one set, so retainAll tests
                    // membership against them together.
                    Collection<T> secondCollection = new LinkedHashSet<T>();
                    for (List<T> list : firstCollection) {
                        secondCollection.addAll(list);
                    }
                    data.retainAll(secondCollection);
                }
            }
        }
        return data;
    }

    /**
     * Each key set names values to exclude, so the allowed keys are every other key in that
     * field's index.
     */
    private List<T> execAndNot(Map<IndexField<?,?>, Set<Object>> params, List<T> data) {
        for (Map.Entry<IndexField<?, ?>, Set<Object>> entry : params.entrySet()) {
            IndexField<?, ?> indexField = entry.getKey();
            Set<Object> keys = entry.getValue();
            Index<Object> index = (Index<Object>) mIndexHolder.getIndex(indexField);
            Collection<T> secondCollection = null;
            // When nothing came before, data is seeded from the allowed keys themselves; otherwise
            // it is narrowed to the items found under them.
            boolean seeded = data == null;
            for (Object key : index.keySet()) {
                if (keys.contains(key)) {
                    continue;
                }
                Collection<List<T>> firstCollection = (Collection) (index.select(key));
                if (data == null) {
                    data = initResult(firstCollection);
                } else if (seeded) {
                    for (List<T> list : firstCollection) {
                        data.addAll(list);
                    }
                } else {
                    if (secondCollection == null) {
                        secondCollection = new LinkedHashSet<T>();
                    }
                    for (List<T> list : firstCollection) {
                        secondCollection.addAll(list);
                    }
                }
            }
            // A seeded list is already the union over the allowed keys, so there is nothing to
            // intersect. If no key was allowed, data stays null.
            if (seeded) {
                continue;
            }
            if (secondCollection != null) {
                data.retainAll(secondCollection);
            } else {
                // secondCollection stays null only when every key in the index was excluded, so no
                // item can remain.
                data.clear();
            }
        }
        return data;
    }

    /**
     * Unions the items of every selector of every field into the running list, creating a
     * SortedUniqueList when none exists yet.
     */
    private List<T> execOr(Map<IndexField<?,?>, Set<IndexSelector<?>>> params, List<T> data) {
        for (Map.Entry<IndexField<?, ?>, Set<IndexSelector<?>>> entry : params.entrySet()) {
            IndexField<?, ?> indexField = entry.getKey();
            Set<IndexSelector<?>> selectors = entry.getValue();
            Index<Object> index = (Index<Object>) mIndexHolder.getIndex(indexField);
            for (IndexSelector<?> selector : selectors) {
                data = execOrCore(((IndexSelector<Object>) selector), index, data);
            }
        }
        return data;
    }

    /**
     * Unions the items under every index key that is not in the field's excluded set. An empty
     * excluded set therefore adds the items of every key.
     */
    private List<T> execOrNot(Map<IndexField<?,?>, Set<Object>> params, List<T> data) {
        for (Map.Entry<IndexField<?, ?>, Set<Object>> entry : params.entrySet()) {
            IndexField<?, ?> indexField = entry.getKey();
            Set<Object> keys = entry.getValue();
            Index<Object> index = (Index<Object>) mIndexHolder.getIndex(indexField);
            for (Object key : index.keySet()) {
                if (keys.contains(key)) {
                    continue;
                }
                data = execOrCore(key, index, data);
            }
        }
        return data;
    }

    /**
     * Serves execOr. Items are cast unchecked, so the index must hold values of type T.
     */
    private List<T> execOrCore(IndexSelector<Object> selector, Index<Object> index, List<T> data) {
        Collection<List<Object>> collection = selector.select(index);
        if (data == null) {
            data = new SortedUniqueList<T>();
        }
        for (List<Object> list : collection) {
            for (Object item : list) {
                data.add((T)item);
            }
        }
        return data;
    }

    /**
     * Same as the selector version, but selects one key; serves execOrNot.
     */
    private List<T> execOrCore(Object key, Index<Object> index, List<T> data) {
        Collection<List<Object>> collection = index.select(key);
        if (data == null) {
            data = new SortedUniqueList<T>();
        }
        for (List<Object> list : collection) {
            for (Object item : list) {
                data.add((T)item);
            }
        }
        return data;
    }

    /**
     * Flattens a selection into a new SortedUniqueList, used to seed the running list for AND and
     * AND-NOT.
     */
    private List<T> initResult(Collection<List<T>> firstCollection) {
        List<T> data = new SortedUniqueList<T>();
        for (List<T> list : firstCollection) {
            for (T item : list) {
                data.add(item);
            }
        }
        return data;
    }
}
