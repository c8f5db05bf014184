/*
 * Persists the banner placement settings of one banners content as an ORMLite row, with one column
 * per field named by the COL_NAME constants. Besides the placement numbers of AdvertisingSettings,
 * it holds display and timing values: bold titles, allowed folders, banner TTL, close timeout,
 * prefetch count, foreground reload and the last refresh time. The foreign content column links
 * the row to its owning BannersContent. equals and hashCode look only at the settings values, so
 * two rows with the same values count as equal even when they come from different refreshes.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The settings the server sends with one banners placement.
 */
@DatabaseTable(tableName = AdvertisingSettingsImpl.TABLE_NAME)
public class AdvertisingSettingsImpl implements AdvertisingSettings, Serializable {

    /**
     * These strings are the database column names used by the annotations. Changing one changes
     * the column that stored rows are looked up under.
     */
    public static final String TABLE_NAME = "advertising_settings";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_FIRST = "first";
    public static final String COL_NAME_INTERVAL = "interval";
    public static final String COL_NAME_BOLD_TITLE = "bold_title";
    public static final String COL_NAME_LETTER_INJECTION_MIN = "min_letters_for_injection";
    public static final String COL_NAME_ALLOWED_FOLDERS = "allowed_folders";
    public static final String COL_NAME_BANNERS_TTL = "banners_ttl";
    public static final String COL_NAME_CLOSE_DURATION = "close_duration";
    public static final String COL_NAME_PREFETCH = "prefetch_before";
    public static final String COL_NAME_RELOAD_ENABLED = "reload_enabled";
    public static final String COL_NAME_LAST_REFRESH = "last_refresh";
    public static final String COL_NAME_CONTENT = "content";
    private static final long serialVersionUID = -2468231519452963186L;

    /**
     * The folders banners may be shown in.
     */
    public enum AllowedFolders {
        ALL,
        INBOX,
        NONE
    }

    /**
     * The id is null until ORMLite inserts the row and assigns it.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Long mId;
    @DatabaseField(columnName = COL_NAME_FIRST)
    private int mFirstPosition;
    @DatabaseField(columnName = COL_NAME_INTERVAL)
    private int mInterval;
    @DatabaseField(columnName = COL_NAME_BOLD_TITLE)
    private boolean mNeedBoldTitle;
    @DatabaseField(columnName = COL_NAME_LETTER_INJECTION_MIN)
    private int mLetterInjectionMin;
    /**
     * ENUM_STRING stores the constant's name, so renaming a constant leaves old rows unreadable
     * into it. A new object starts at ALL.
     */
    @DatabaseField(columnName = COL_NAME_ALLOWED_FOLDERS, dataType = DataType.ENUM_STRING)
    private AllowedFolders mAllowedFolders = AllowedFolders.ALL;
    @DatabaseField(columnName = COL_NAME_BANNERS_TTL)
    private long mBannerTtl;
    @DatabaseField(columnName = COL_NAME_CLOSE_DURATION)
    private long mCloseTimeout;
    @DatabaseField(columnName = COL_NAME_PREFETCH)
    private int mPrefetch;
    /**
     * This starts true for a new object. A row read from the database gets the stored column value
     * instead.
     */
    @DatabaseField(columnName = COL_NAME_RELOAD_ENABLED)
    private boolean mForegroundReloadEnabled = true;
    @DatabaseField(columnName = COL_NAME_LAST_REFRESH)
    private long mLastRefresh;
    /**
     * As a foreign field, only the id of the BannersContent is stored in this column.
     */
    @DatabaseField(columnName = COL_NAME_CONTENT, foreign = true)
    private BannersContent mBannersContent;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public AdvertisingSettingsImpl() {
    }

    public Long getId() {
        return mId;
    }

    @Override
    public int getFirstPosition() {
        return mFirstPosition;
    }

    /**
     * The setter name differs from that of its getter, getFirstPosition; both use mFirstPosition.
     */
    public void setFirstBannerPosition(int firstPosition) {
        mFirstPosition = firstPosition;
    }

    @Override
    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public boolean isNeedBoldTitle() {
        return mNeedBoldTitle;
    }

    public void setNeedBoldTitle(boolean needBoldTitle) {
        mNeedBoldTitle = needBoldTitle;
    }

    @Override
    public int getLetterInjectionMin() {
        return mLetterInjectionMin;
    }

    public void setLetterInjectionMin(int letterInjectionMin) {
        mLetterInjectionMin = letterInjectionMin;
    }

    public AllowedFolders getAllowedFolders() {
        return mAllowedFolders;
    }

    public void setAllowedFolders(AllowedFolders allowedFolders) {
        mAllowedFolders = allowedFolders;
    }

    public long getBannerTtl() {
        return mBannerTtl;
    }

    public void setBannerTtl(long bannerTtl) {
        mBannerTtl = bannerTtl;
    }

    public long getCloseTimeout() {
        return mCloseTimeout;
    }

    public void setCloseTimeout(long closeTimeout) {
        mCloseTimeout = closeTimeout;
    }

    public int getPrefetch() {
        return mPrefetch;
    }

    public void setPrefetch(int prefetch) {
        mPrefetch = prefetch;
    }

    public boolean isForegroundReloadEnabled() {
        return mForegroundReloadEnabled;
    }

    public void setForegroundReloadEnabled(boolean foregroundReloadEnabled) {
        mForegroundReloadEnabled = foregroundReloadEnabled;
    }

    public long getLastRefresh() {
        return mLastRefresh;
    }

    public void setLastRefresh(long lastRefresh) {
        mLastRefresh = lastRefresh;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    /**
     * The settings values only; the row id, owner and refresh time do not take part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance is never equal to an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdvertisingSettingsImpl that = (AdvertisingSettingsImpl) o;
        return mFirstPosition == that.mFirstPosition && mInterval == that.mInterval
                && mNeedBoldTitle == that.mNeedBoldTitle && mLetterInjectionMin == that.mLetterInjectionMin
                && mAllowedFolders == that.mAllowedFolders && mBannerTtl == that.mBannerTtl
                && mCloseTimeout == that.mCloseTimeout && mPrefetch == that.mPrefetch
                && mForegroundReloadEnabled == that.mForegroundReloadEnabled;
    }

    @Override
    public int hashCode() {
        // hashCode uses exactly the fields compared in equals, so equal settings always hash
        // alike.
        int result = mFirstPosition;
        result = 31 * result + mInterval;
        result = 31 * result + (mNeedBoldTitle ? 1 : 0);
        result = 31 * result + mLetterInjectionMin;
        // A null allowed-folders value hashes as 0, in line with the == comparison in equals.
        result = 31 * result + (mAllowedFolders != null ? mAllowedFolders.hashCode() : 0);
        // A long is folded into an int by XOR of its high and low halves. For example, 4294967301
        // (2^32 + 5) has a high half of 1 and a low half of 5, which gives 4.
        result = 31 * result + (int) (mBannerTtl ^ (mBannerTtl >>> 32));
        result = 31 * result + (int) (mCloseTimeout ^ (mCloseTimeout >>> 32));
        result = 31 * result + mPrefetch;
        result = 31 * result + (mForegroundReloadEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only four of the fields are printed.
        return "AdvertisingSettings{first=" + mFirstPosition + ", interval=" + mInterval + ", min=" + mLetterInjectionMin
                + ", folders=" + mAllowedFolders + '}';
    }
}
