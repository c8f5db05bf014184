/*
 * Holds ad settings, a segment string, a TTL and a last refresh value, as a single-row table: the
 * id is fixed at 1, so every saved instance writes to the same row. copy returns a separate
 * duplicate, and compareTo ranks all instances as equal.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdvertisingParameters.TABLE_NAME)
@LogConfig(logTag = "AdvertisingParameters")
public class AdvertisingParameters implements BaseColumns, Serializable, Comparable<AdvertisingParameters> {

    private static final Log LOG = Log.getLog(AdvertisingParameters.class);

    public final static String TABLE_NAME = "ads_parameters";
    public static final String COL_SEGMENT = "segment";
    public static final String COL_TTL = "ttl";
    public static final String COL_LAST_REFRESH = "last_refresh";


    @DatabaseField(columnName = _ID, id = true)
    private final int mId = 1;

    /**
     * Defaults are an empty segment and zero for both numbers, until setters or a database read
     * replace them.
     */
    @DatabaseField(columnName = COL_SEGMENT)
    private String mSegment = "";

    @DatabaseField(columnName = COL_TTL)
    private long mTtl = 0;

    @DatabaseField(columnName = COL_LAST_REFRESH)
    private long mLastRefresh = 0;

    public AdvertisingParameters() {}

    /**
     * Used by copy; mId has a constant initializer and is not copied.
     */
    private AdvertisingParameters(AdvertisingParameters original) {
        mSegment = original.mSegment;
        mTtl = original.mTtl;
        mLastRefresh = original.mLastRefresh;
    }

    public void setSegment(String segment) {
        mSegment = segment;
    }

    public String getSegment(){
        return mSegment;
    }

    public void setTtl(long ttl) {
        mTtl = ttl;
    }

    public long getTtl() {
        return mTtl;
    }

    public void setLastRefresh(long lastRefresh) {
        mLastRefresh = lastRefresh;
    }

    public long getLastRefresh() {
        return mLastRefresh;
    }

    public AdvertisingParameters copy() {
        return new AdvertisingParameters(this);
    }

    @Override
    public int compareTo(@NonNull AdvertisingParameters o) {
        // Returns 0 for any argument, so a stable sort keeps the existing order and any two
        // instances rank as equal.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvertisingParameters that = (AdvertisingParameters) o;

        // The id is left out, since it is the same for every instance.
        if (mTtl != that.mTtl) return false;
        if (mLastRefresh != that.mLastRefresh) return false;
        return mSegment != null ? mSegment.equals(that.mSegment) : that.mSegment == null;

    }

    @Override
    public int hashCode() {
        // Seeds with 31 and mixes the same three fields that equals checks; each long is folded
        // into an int by XOR with its upper half.
        int result = 31 + (mSegment != null ? mSegment.hashCode() : 0);
        result = 31 * result + (int) (mTtl ^ (mTtl >>> 32));
        result = 31 * result + (int) (mLastRefresh ^ (mLastRefresh >>> 32));
        return result;
    }
}
