/*
 * Persists one ad statistic row through ORMLite: an action type and a URL, optionally linked to a
 * provider, banner, banner content and interstitial through foreign columns. equals and hashCode
 * use only the URL and the action type, never the generated id. mapFrom copies those two plus the
 * id between instances. The nested ActionType enum parses free text leniently and routes CLICK to
 * one visitor callback and every other constant to the other.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdsStatistic.TABLE_NAME)
@LogConfig(
        logLevel = Level.D,
        logTag = "AdsStatistic"
)
public class AdsStatistic implements BaseColumns, Serializable, EntityMapper<AdsStatistic>, Identifier<Long>{

    public static final String COL_NAME_ADVERTISING_PROVIDER_ID = "provider_id";
    public static final String COL_NAME_ADVERTISING_BANNER_ID = "banner_id";
    public static final String TABLE_NAME = "advertising_banner_stat";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_TYPE = "type";

    private static final Log LOG = Log.getLog(AdsStatistic.class);
    public static final String COL_NAME_CONTENT_ID = "content_id";
    private static final String COL_NAME_INTERSTITIAL_ID = "interstitial_id";
    private static final long serialVersionUID = -2250106724643395032L;

    /**
     * Generated by the database on insert; an unsaved instance holds 0.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    /**
     * Stored as the constant's name text rather than its ordinal, so reordering constants leaves
     * stored rows intact while renaming them does not.
     */
    @DatabaseField(columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING)
    private ActionType mActionType;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mStatisticUrl;

    /**
     * With foreignAutoRefresh, ORMLite loads the referenced object when this row is read, not just
     * its id; the same holds for the banner, content and interstitial links below.
     */
    @DatabaseField(columnName = COL_NAME_ADVERTISING_PROVIDER_ID, foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_BANNER_ID, foreign = true, foreignAutoRefresh = true)
    private AdvertisingBanner mBanner;

    @DatabaseField(columnName = COL_NAME_CONTENT_ID, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    @DatabaseField(columnName = COL_NAME_INTERSTITIAL_ID, foreign = true, foreignAutoRefresh = true)
    private Interstitial mInterstitial;

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public String getStatisticUrl() {
        return mStatisticUrl;
    }

    public void setUrl(String url) {
        this.mStatisticUrl = url;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public void setActionType(ActionType actionType) {
        this.mActionType = actionType;
    }

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    public void setAdsProvider(AdsProvider adsProvider) {
        this.mAdsProvider = adsProvider;
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }


    public AdvertisingBanner getBanner() {
        return mBanner;
    }

    public void setBanner(AdvertisingBanner banner) {
        this.mBanner = banner;
    }

    @Override
    public String toString() {
        // Renders the URL and action type as JSON keyed by their column names; if JSONObject
        // throws, the plain bracketed text of toStringInternal is returned instead.
        JSONObject bannerJson = new JSONObject();
        try {
            bannerJson.put(COL_NAME_URL, getStatisticUrl());
            bannerJson.put(COL_NAME_TYPE, getActionType());
        } catch (JSONException e) {
            e.printStackTrace();
            LOG.d("invalid banner statistic");
            return toStringInternal();
        }
        return bannerJson.toString();
    }

    private String toStringInternal() {
        StringBuilder builder = new StringBuilder();
        builder.append("AdsStatistic [ ")
                .append("mStatisticUrl : ").append(getStatisticUrl())
                .append(", mActionType : ").append(getActionType())
                .append(" ]");
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets a subclass instance compare equal to this class, unlike the getClass
        // check in the other entities.
        if (o == null || !(o instanceof AdsStatistic)) {
            return false;
        }
        AdsStatistic that = (AdsStatistic) o;
        if (getStatisticUrl() != null ? !getStatisticUrl().equals(that.getStatisticUrl()) : that.getStatisticUrl() != null) {
            return false;
        }
        // Compares by enum name, not identity; a null action type on either side only equals null.
        return getActionType() != null
                ? that.getActionType() != null && getActionType().name().equals(that.getActionType().name())
                : that.getActionType() == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields equals compares, so equal statistics hash alike; hashing
        // name() rather than the enum gives a value that is stable across runs, since
        // Enum.hashCode is identity-based.
        int result = getStatisticUrl() != null ? getStatisticUrl().hashCode() : 0;
        result = 31 * result + (getActionType() != null ? getActionType().name().hashCode() : 0);
        return result;
    }

    public void setInterstitial(Interstitial interstitial) {
        mInterstitial = interstitial;
    }

    public Interstitial getInterstitial() {
        return mInterstitial;
    }

    @Override
    public void mapFrom(AdsStatistic from, AdsStatistic to) {
        to.mId = from.mId;
        to.mActionType = from.mActionType;
        to.mStatisticUrl = from.mStatisticUrl;
    }

    public enum ActionType {
        EXTERNAL_PROVIDER_ERROR, REQUEST_TIMEOUT_ERROR, SHOWNONSCROLL, CLOSEDBYUSER, UNKNOWN, INJECT_MIN_LETTER_ERROR,
        CLICK {
            @Override
            public <T> T accept(@android.support.annotation.NonNull Visitor<T> visitor) {
                return visitor.multipleVisitor();
            }
        };


        /**
         * Upper-cases with the English locale so the result does not depend on the device locale,
         * and maps any unknown name to UNKNOWN: "click" gives CLICK, "tap" gives UNKNOWN. A null
         * value throws NullPointerException from toUpperCase, which is not caught.
         */
        public static ActionType from(String value) {
            ActionType result;
            try {
                result = ActionType.valueOf(value.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                result = ActionType.UNKNOWN;
            }
            return result;
        }

        /**
         * Only CLICK overrides this, so clicks reach multipleVisitor and every other constant
         * reaches oneTimeVisitor.
         */
        public <T> T accept(@NonNull ActionType.Visitor<T> visitor) {
            return visitor.oneTimeVisitor();
        }

        public interface Visitor<T> {
            T oneTimeVisitor();

            T multipleVisitor();
        }
    }
}
