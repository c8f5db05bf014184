/*
 * Stored interstitial ad setting, one row per location, holding statistics, a collection of ad
 * providers and a timeout. It also keeps an unsaved current provider, which moveToNext advances
 * through the providers. Equality, hashing and ordering depend only on location, and mapFrom
 * copies only location and timeout.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = Interstitial.TABLE_NAME)
public class Interstitial implements Comparable<Interstitial>, AdvertisingContent<Interstitial> {
    public static final String TABLE_NAME = "interstitial";
    public static final String LOCATION_INDEX = "interstitial_location_index";
    public static final String COL_NAME_STATISTIC = "statistics";
    public static final String COL_NAME_MEDIATIONS_LIST = "mediations_list";
    public static final String COL_NAME_LOCATION = "location";
    private static final String COL_NAME_TIMEOUT = "timeout";
    private static final long serialVersionUID = 5133661466178952065L;

    /**
     * Generated by the database on insert. getId boxes the primitive, so it never returns null.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long _id;

    @ForeignCollectionField(eager = true, columnName = COL_NAME_STATISTIC)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    /**
     * Unique and non-null, and stored as the enum's name, so each location has at most one row.
     */
    @DatabaseField(columnName = COL_NAME_LOCATION, indexName = LOCATION_INDEX, unique = true, canBeNull = false,
            dataType = DataType.ENUM_STRING)
    private Advertising.Location mLocation;

    @ForeignCollectionField(eager = true, columnName = COL_NAME_MEDIATIONS_LIST)
    private Collection<AdsProvider> mProviders = new ArrayList<>();

    @DatabaseField(columnName = COL_NAME_TIMEOUT)
    private long mTimeout;

    /**
     * Has no database annotation, so it is not stored, starts as null and is lost when the row is
     * reloaded.
     */
    @Nullable
    private AdsProvider mCurrent;

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        this._id = id;
    }

    @Override
    public Advertising.Type getType() {
        return Advertising.Type.INTERSTITIAL;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        this.mStatistics = statistics;
    }

    @Override
    public Advertising.Location getLocation() {
        return mLocation;
    }

    public void setLocation(Advertising.Location location) {
        this.mLocation = location;
    }

    public Collection<AdsProvider> getProviders() {
        return mProviders;
    }

    public void setProviders(Collection<AdsProvider> providers) {
        this.mProviders = providers;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public void setTimeout(long timeout) {
        this.mTimeout = timeout;
    }

    @Nullable
    public AdsProvider getCurrent() {
        return mCurrent;
    }

    public void setCurrent(@Nullable AdsProvider current) {
        mCurrent = current;
    }

    /**
     * Copies the providers into a list to index them, so it follows the collection's iteration
     * order. It returns true whenever a new current provider is set.
     */
    public boolean moveToNext() {
        List<AdsProvider> providers = new ArrayList<>(mProviders);
        int indexOf = providers.indexOf(getCurrent());
        // The current provider is null or not in the list: it starts from the first one, or
        // returns false if there are none.
        if (indexOf < 0) {
            if (providers.size() < 1) {
                return false;
            }
            setCurrent(providers.get(0));
        } else {
            // At the end the current provider stays on the last entry and the method returns
            // false. For example, with three providers and the current one at index 2, it stays at
            // index 2.
            if (indexOf + 1 >= providers.size()) {
                setCurrent(providers.get(providers.size() - 1));
                return false;
            }
            setCurrent(providers.get(indexOf + 1));
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Interstitial that = (Interstitial) o;

        return mLocation == that.mLocation;

    }

    @Override
    public int hashCode() {
        return mLocation != null ? mLocation.hashCode() : 0;
    }

    @Override
    public int compareTo(@NonNull Interstitial another) {
        // Orders by the enum's declaration order and throws NullPointerException if either
        // location is null.
        return mLocation.compareTo(another.mLocation);
    }

    @Override
    public void mapFrom(Interstitial from, Interstitial to) {
        to.mLocation = from.mLocation;
        to.mTimeout = from.mTimeout;
    }
}
