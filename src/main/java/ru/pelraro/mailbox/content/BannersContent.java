/*
 * ORMLite entity for one banners placement, stored in the advertising_content table. A row holds
 * its location, frequency and sender regex, plus a link to its settings row. Its child statistics,
 * banners, whitelist and mail-category collections load together with the row. equals and hashCode
 * look only at location, frequency and sender regex. compareTo orders contents by location in
 * reverse, and toString renders the settings and banners as JSON.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Log;

@DatabaseTable(tableName = BannersContent.TABLE_NAME)
public class BannersContent implements Comparable<BannersContent>, AdvertisingContent<BannersContent> {

    private static final Log LOG = Log.getLog(BannersContent.class);

    private static final long serialVersionUID = -6749539232476043866L;

    public static final String TABLE_NAME = "advertising_content";

    public static final String LOCATION_INDEX = "banners_content_location_index";

    public static final String COL_NAME_SETTINGS = "settings";
    public static final String COL_NAME_BANNERS = "banners";
    public static final String COL_NAME_STATISTIC = "statistics";
    public static final String COL_NAME_LOCATION = "location";
    public static final String COL_NAME_FREQUENCY = "frequency";
    public static final String COL_NAME_WHITELIST = "whitelist";
    public static final String COL_NAME_SENDER_REGEX = "sender_regex";
    public static final String COL_NAME_MAIL_CATEGORIES = "mail_categories";

    /**
     * The pattern ".*" matches any single-line text, so by default a content is not narrowed to
     * particular senders.
     */
    private static final String DEFAULT_SENDER_REGEX = ".*";

    /**
     * Assigned by the database on insert; a never-saved instance holds 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    /**
     * Eager foreign collections are queried and filled as soon as this row is read, rather than on
     * first access.
     */
    @ForeignCollectionField(eager = true, columnName = COL_NAME_STATISTIC)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    // the banners' own providers and statistics load with them (ORMLite's default expands one level)
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, columnName = COL_NAME_BANNERS)
    private Collection<AdvertisingBanner> mAdvertisingBanners = new ArrayList<>();

    @ForeignCollectionField(eager = true, columnName = COL_NAME_WHITELIST)
    private Collection<AdsWhitelistEntity> mWhitelist = new ArrayList<>();

    @ForeignCollectionField(eager = true, columnName = COL_NAME_MAIL_CATEGORIES)
    private Collection<AdsMailCategoryEntity> mMailCategories = new ArrayList<>();

    /**
     * foreignAutoRefresh loads the whole settings row when this row is read, matched by the
     * settings' id column, instead of leaving only the id filled in.
     */
    @DatabaseField(columnName = COL_NAME_SETTINGS, foreign = true, foreignAutoRefresh = true, foreignColumnName = "id")
    private AdvertisingSettingsImpl mAdvertisingSettings;

    /**
     * Required and indexed for lookups by location. ENUM_STRING stores the constant's name, so
     * renaming a Location constant leaves stored rows that no longer map to it.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = COL_NAME_LOCATION, indexName = LOCATION_INDEX)
    private Advertising.Location mLocation;

    /**
     * Plain int column, so 0 when never set.
     */
    @DatabaseField(columnName = COL_NAME_FREQUENCY)
    private int mFrequency;

    @DatabaseField(columnName = COL_NAME_SENDER_REGEX)
    private String mSenderRegex = DEFAULT_SENDER_REGEX;

    public BannersContent() {
    }

    @Override
    public Long getId() {
        // Autoboxed from the primitive id, so this never returns null.
        return _id;
    }

    @Override
    public void setId(final Long id) {
        // The Long is unboxed into a primitive field, so passing null throws NullPointerException.
        this._id = id;
    }

    public AdvertisingSettingsImpl getSettings() {
        return mAdvertisingSettings;
    }

    public void setAdvertisingSettings(final AdvertisingSettingsImpl advertisingSettings) {
        this.mAdvertisingSettings = advertisingSettings;
    }

    public Collection<AdvertisingBanner> getBanners() {
        return mAdvertisingBanners;
    }

    public void setAdvertisingBanners(final Collection<AdvertisingBanner> mAdvertisingBanners) {
        this.mAdvertisingBanners = mAdvertisingBanners;
    }

    @Override
    public Advertising.Type getType() {
        // Fixed for this class and not stored in any column.
        return Advertising.Type.BANNERS;
    }

    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(final Collection<AdsStatistic> stats) {
        this.mStatistics = stats;
    }

    @Override
    public Advertising.Location getLocation() {
        return mLocation;
    }

    public void setLocation(final Advertising.Location location) {
        mLocation = location;
    }

    public Collection<AdsWhitelistEntity> getWhitelist() {
        return mWhitelist;
    }

    public void setWhitelist(final Collection<AdsWhitelistEntity> whitelist) {
        mWhitelist = whitelist;
    }

    public Collection<AdsMailCategoryEntity> getMailCategories() {
        return mMailCategories;
    }

    public void setMailCategories(final Collection<AdsMailCategoryEntity> mailCategories) {
        mMailCategories = mailCategories;
    }

    public void setFrequency(final int frequency) {
        mFrequency = frequency;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public void setSenderRegex(final String senderRegex) {
        mSenderRegex = senderRegex;
    }

    public String getSenderRegex() {
        return mSenderRegex;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // Any JSONException here makes the method fall back to Object's identity string instead of
        // JSON.
        try {
            json.put(COL_NAME_SETTINGS, getSettings());
            if (getBanners() != null) {
                // Builds the array by parsing the text of Arrays.toString, so it only succeeds
                // when each banner's toString yields JSON. For example, two banners printing
                // {"x":1} and {"x":2} join to [{"x":1}, {"x":2}], which parses.
                json.put(COL_NAME_BANNERS, new JSONArray(Arrays.toString(getBanners().toArray())));
            }
        } catch (JSONException ignore) {
            LOG.d("invalid content", ignore);
            return super.toString();
        }
        return json.toString();
    }

    @Override
    public int compareTo(@NonNull final BannersContent another) {
        // Operands are swapped (other vs. this), so sorting puts later Location constants first. A
        // null location on either side throws NullPointerException.
        return another.getLocation().compareTo(getLocation());
    }

    @Override
    public void mapFrom(final BannersContent src, final BannersContent dst) {
        // Copies only the location. Id, settings, collections, frequency and regex in dst are left
        // as they were.
        dst.mLocation = src.mLocation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BannersContent that = (BannersContent) o;

        if (mFrequency != that.mFrequency) {
            return false;
        }
        if (mLocation != that.mLocation) {
            return false;
        }
        if (mSenderRegex != null) {
            return mSenderRegex.equals(that.mSenderRegex);
        } else if (that.mSenderRegex != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, keeping equal objects' hashes equal; a null
        // location or regex contributes 0.
        int result = mLocation != null ? mLocation.hashCode() : 0;
        result = 31 * result + mFrequency;
        result = 31 * result + (mSenderRegex != null ? mSenderRegex.hashCode() : 0);
        return result;
    }
}
