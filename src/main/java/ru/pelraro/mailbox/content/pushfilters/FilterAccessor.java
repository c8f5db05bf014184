/*
 * Indexes loaded push filters by type for lookup. The constructor fills two EnumMaps: one group
 * entity per type, and a list of item entities per type in input order. The getters then read only
 * those maps and never change them, so an instance stays as built. Equality compares both maps,
 * letting two loads be checked for change.
 */
package ru.pelraro.mailbox.content.pushfilters;

import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The push filters as loaded: per type, the group switch and its items. A type never loaded has
 * its group off and no items.
 */
public class FilterAccessor {

    /**
     * Maps a filter to the id of the item it is about, e.g. the folder id.
     */
    public static final Transformer<PushFilter, Long> CONVERTER_FILTERS_TO_ITEM_ID = new Transformer<PushFilter, Long>() {
        @Override
        public Long transform(PushFilter filter) {
            // For a PushFilterEntity this is the stored item id, not the generated row id, so
            // filters of different accounts can map to the same value.
            return filter.getId();
        }
    };

    /**
     * Keyed by type. Putting a null type into an EnumMap throws NullPointerException, so every
     * group and item needs a type.
     */
    private final Map<PushFilter.Type, PushGroupFilterEntity> mGroups = new EnumMap<>(PushFilter.Type.class);
    private final Map<PushFilter.Type, List<PushFilterEntity>> mItems = new EnumMap<>(PushFilter.Type.class);

    public FilterAccessor() {
    }

    public FilterAccessor(Collection<PushGroupFilterEntity> groups, Collection<PushFilterEntity> items) {
        for (PushGroupFilterEntity group : groups) {
            // A second group of the same type replaces the first; only the last one is kept.
            mGroups.put(group.getFilterType(), group);
        }
        for (PushFilterEntity item : items) {
            // Creates the type's list on first use, so a type with no items has no entry at all
            // rather than an empty list.
            List<PushFilterEntity> ofType = mItems.get(item.getFilterType());
            if (ofType == null) {
                ofType = new ArrayList<>();
                mItems.put(item.getFilterType(), ofType);
            }
            ofType.add(item);
        }
    }

    public PushFilter getGroupFilter(PushFilter.Type type) {
        PushGroupFilterEntity group = mGroups.get(type);
        // The default is built anew on each call and never stored, so two calls for an unloaded
        // type return different but equal-state objects.
        return group != null ? group : new PushGroupFilterEntity(type, false);
    }

    public Collection<PushFilterEntity> get(PushFilter.Type type) {
        List<PushFilterEntity> items = mItems.get(type);
        // The view is read-only but backed by the live list. The empty case is the shared
        // immutable empty list.
        return items != null ? Collections.unmodifiableList(items) : Collections.<PushFilterEntity>emptyList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FilterAccessor that = (FilterAccessor) o;
        // List equality is order-sensitive, so the same items given in a different order make two
        // accessors unequal.
        return mGroups.equals(that.mGroups) && mItems.equals(that.mItems);
    }

    @Override
    public int hashCode() {
        return 31 * mGroups.hashCode() + mItems.hashCode();
    }

    /**
     * Passes the items of one account whose state is the one given.
     */
    public static class PushFilterByParams implements Predicate<PushFilterEntity> {
        private final String mAccount;
        private final boolean mState;

        public PushFilterByParams(String account, boolean state) {
            mAccount = account;
            mState = state;
        }

        @Override
        public boolean evaluate(PushFilterEntity filter) {
            // A null account given here never matches anything. An item whose account is null also
            // fails, because equals(null) is false.
            return filter.getState() == mState && mAccount != null && mAccount.equals(filter.getAccount());
        }
    }
}
