/*
 * Persists a banner row with its close settings, a sender pattern, and two eagerly loaded child
 * collections: statistics and an ordered list of mediation providers. A current provider held only
 * in memory walks that list through moveToNext, and getCurrentMediationPosition reports its index.
 * isSenderExist checks a sender against the stored regular expression. Banners sort by content id,
 * then by their own id.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdvertisingBanner.TABLE_NAME)
@LogConfig(
        logLevel = Level.D,
        logTag = "AdvertisingBanner"
)
public class AdvertisingBanner implements BaseColumns, Serializable, Comparable<AdvertisingBanner>,
        EntityMapper<AdvertisingBanner>, Identifier<Long> {
    public static final String TABLE_NAME = "advertising_banners";
    public static final String COL_NAME_CAN_BE_CLOSED = "can_be_closed";
    public static final String COL_NAME_MEDIATIONS_LIST = "mediations_list";
    public static final String COL_CLOSE_TIMESTAMP = "close_timestamp";
    public static final String COL_CLOSE_SENDER_PATTERN = "sender_validator";
    public static final String COL_NAME_STATISTIC = "statistic";
    public static final String COL_NAME_ADVERTISING_CONTENT = "content";

    private static final long serialVersionUID = 4582997764859027933L;
    private static final Log LOG = Log.getLog(AdvertisingBanner.class);

    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    @DatabaseField(columnName = COL_NAME_CAN_BE_CLOSED)
    private boolean mCanBeClosed;

    @DatabaseField(columnName = COL_CLOSE_TIMESTAMP)
    private long mCloseTimestamp;

    @DatabaseField(columnName = COL_CLOSE_SENDER_PATTERN)
    private String mSenderPattern;

    /**
     * Eager foreign collections are read together with the banner row; a banner built in code
     * starts with an empty list.
     */
    @ForeignCollectionField(eager = true, columnName = COL_NAME_STATISTIC)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    /**
     * Neither persisted nor serialized, so a freshly read or deserialized banner has no current
     * provider and the next moveToNext starts at the first entry.
     */
    @Nullable
    private transient AdsProvider mCurrent;

    /**
     * For a banner built in code this starts as an immutable empty list, so adding to it throws;
     * setAdsProviders replaces it.
     */
    @ForeignCollectionField(eager = true, columnName = COL_NAME_MEDIATIONS_LIST)
    private Collection<AdsProvider> mMediation = Collections.emptyList();

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public boolean canBeClosed() {
        return mCanBeClosed;
    }

    public void setCanBeClosed(boolean canBeClosed) {
        mCanBeClosed = canBeClosed;
    }

    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        this.mStatistics = statistics;
    }

    @Nullable

    public AdsProvider getCurrentProvider() {
        return mCurrent;
    }

    private void setCurrentProvider(AdsProvider current) {
        mCurrent = current;
    }

    /**
     * <p>Try to move to next provider from mediation list
     * and return is next provider is in rotation, i.e.
     * there shouldn't be any repeats</p>
     *
     * @return if there will be new repeat
     */

    public boolean moveToNext() {
        // Works on a fresh copy and finds the current provider by AdsProvider.equals. With [A, B,
        // C]: no current gives A and true, A gives B, B gives C, and C stays C and returns false.
        // Duplicates make indexOf find the first copy, so [A, B, A] alternates between A and B and
        // never returns false.
        List<AdsProvider> mediationList = getAdsProviders();
        int myIndexOf = mediationList.indexOf(getCurrentProvider());
        // No current provider, or one missing from the list, restarts at the first entry. An empty
        // list has nothing to move to and returns false, as Interstitial does.
        if (myIndexOf < 0) {
            if (mediationList.isEmpty()) {
                return false;
            }
            setCurrentProvider(mediationList.get(0));
        } else if (myIndexOf + 1 < mediationList.size()) {
            setCurrentProvider(mediationList.get(myIndexOf + 1));
        } else {
            // Reached only when the current provider is the last entry; it stays there and false
            // signals there is no next one.
            setCurrentProvider(mediationList.get(mediationList.size() - 1));
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when there is no current provider or it is not in the list.
     */
    public int getCurrentMediationPosition() {
        return getAdsProviders().indexOf(getCurrentProvider());
    }

    /**
     * A new list on each call, so callers can modify it without touching the stored collection;
     * moveToNext depends on its order.
     */
    public List<AdsProvider> getAdsProviders() {
        return new ArrayList<>(mMediation);
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public void setAdsProviders(Collection<AdsProvider> mediationList) {
        mMediation = mediationList;
    }

    public long getCloseTimestamp() {
        return mCloseTimestamp;
    }

    public void setCloseTimestamp(long closeTimestamp) {
        this.mCloseTimestamp = closeTimestamp;
    }

    @Nullable
    public String getSenderPattern() {
        return mSenderPattern;
    }

    public void setSenderPattern(String senderPattern) {
        this.mSenderPattern = senderPattern;
    }

    /**
     * Both banners need content with an id, otherwise this throws NullPointerException.
     */
    @Override
    public int compareTo(AdvertisingBanner another) {
        // order by content, then by id
        int compareTo = mBannersContent.getId().compareTo(another.getBannersContent().getId());
        return compareTo == 0 ? getId().compareTo(another.getId()) : compareTo;
    }

    @Override
    public String toString() {
        // Only the closable flag goes into the JSON; the fallback also prints the timestamp,
        // current provider and sender pattern.
        JSONObject bannerJson = new JSONObject();
        try {
            bannerJson.put(COL_NAME_CAN_BE_CLOSED, canBeClosed());
        } catch (JSONException e) {
            e.printStackTrace();
            LOG.d("invalid banner");
            return toStringInternal();
        }
        return bannerJson.toString();
    }

    private String toStringInternal() {
        final StringBuilder sb = new StringBuilder("AdvertisingBanner{");
        sb.append("mCloseTimestamp=").append(mCloseTimestamp);
        sb.append(", mCurrent=").append(mCurrent);
        sb.append(", mSenderValidator='").append(mSenderPattern).append('\'');
        sb.append(", mCanBeClosed=").append(mCanBeClosed);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdvertisingBanner that = (AdvertisingBanner) o;

        if (mId != that.mId) return false;
        if (mCanBeClosed != that.mCanBeClosed) return false;
        if (mCloseTimestamp != that.mCloseTimestamp) return false;
        if (mBannersContent != null ? !mBannersContent.equals(that.mBannersContent) : that.mBannersContent != null)
            return false;
        if (mMediation != null ? !mMediation.equals(that.mMediation) : that.mMediation != null)
            return false;
        if (mStatistics != null ? !mStatistics.equals(that.mStatistics) : that.mStatistics != null)
            return false;
        if (mCurrent != null ? !mCurrent.equals(that.mCurrent) : that.mCurrent != null)
            return false;
        return mSenderPattern != null ? mSenderPattern.equals(that.mSenderPattern) : that.mSenderPattern == null;

    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares, so equal banners always hash alike; a long
        // is folded with its upper half, e.g. 1L << 32 contributes 1.
        int result = (mCanBeClosed ? 1 : 0);
        result = 31 * result + (mMediation != null ? mMediation.hashCode() : 0);
        result = 31 * result + (int) (mCloseTimestamp ^ (mCloseTimestamp >>> 32));
        result = 31 * result + (mSenderPattern != null ? mSenderPattern.hashCode() : 0);
        return result;
    }

    @Override
    public void mapFrom(AdvertisingBanner from, AdvertisingBanner to) {
        // The same mediation collection object is assigned, so both banners share it afterwards;
        // id, content, statistics and current provider of to stay unchanged.
        to.mCanBeClosed = from.mCanBeClosed;
        to.mMediation = from.mMediation;
        to.mCloseTimestamp = from.mCloseTimestamp;
        to.mSenderPattern = from.mSenderPattern;
    }

    /**
     * An empty or null pattern accepts any sender, even null. Otherwise a null sender is rejected
     * and the whole address must match, so pattern "ab" accepts "ab" but not "abc". The pattern is
     * compiled on every call, and an invalid one throws PatternSyntaxException.
     */
    public boolean isSenderExist(@Nullable String senderEmail) {
        String senderPattern = getSenderPattern();
        if (TextUtils.isEmpty(senderPattern)) {
            return true;
        } else if (senderEmail == null) {
            return false;
        }
        return Pattern.compile(senderPattern).matcher(senderEmail).matches();
    }
}
