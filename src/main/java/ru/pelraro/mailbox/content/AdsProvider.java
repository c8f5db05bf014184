/*
 * Describes one ad mediation entry as an ORMLite row: which network serves it, the ad's text and
 * image URLs, and the colors and flags that style how it is drawn. ORMLite builds instances
 * through the no-argument constructor and fills the annotated fields from the columns. Because of
 * foreignAutoRefresh and the eager collection, loading a row also loads the linked banner,
 * interstitial and statistic rows. The nested Type enum ties each network to a binder factory and
 * to the AvatarDownloader that getAvatarDownloader() hands out, so image loading for an entry
 * always goes through its provider. mapFrom copies one entry's column values onto another.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import ru.pelraro.fragments.adapter.AdsBinderFactory;
import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader;
import ru.pelraro.util.bitmapfun.upgrade.DefaultAvatarDownloader;
import ru.pelraro.util.bitmapfun.upgrade.ImageParameters;
import ru.pelraro.util.bitmapfun.upgrade.LocalFileAvatarDownloader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdsProvider.TABLE_NAME)
@LogConfig(logTag = "AdsProvider", logLevel = Level.D)
public class AdsProvider implements BaseColumns, Serializable, EntityMapper<AdsProvider>, Identifier<Long>, MyTargetAd {

    private static final Log LOG = Log.getLog(AdsProvider.class);

    /**
     * Kept fixed so serialized instances stay readable when the class changes; giving it a new
     * value makes objects serialized earlier fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4789372471859777420L;

    /**
     * ORMLite maps the fields to these table and column names, so renaming any of them changes the
     * schema it expects and existing tables would no longer match.
     */
    public static final String TABLE_NAME = "ads_mediation";
    public static final String COL_NAME_PROVIDER = "provider";
    public static final String COL_NAME_BANNER_ID = "banner_id";
    /**
     * The private column names are referenced only by the annotations in this class, unlike the
     * public ones, which other code can use to build queries.
     */
    private static final String COL_NAME_INTERSTITIAL_ID = "interstitial_id";
    public static final String COL_NAME_EXTERN_ID = "extern_id";
    public static final String COL_NAME_BID = "bid";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_DESCRIPTION = "description";
    public static final String COL_NAME_PLACEMENT_ID = "placement_id";
    public static final String COL_NAME_URL_SCHEME = "url_scheme";
    public static final String COL_NAME_ICON_URL = "icon_url";
    public static final String COL_NAME_TRACK_LINK = "tracking_link";
    public static final String COL_NAME_RATING = "rating";
    public static final String COL_NAME_STATISTIC_COLLECTION = "statistic";
    public static final String COL_NAME_DELAY_TIMEOUT = "timeout";
    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_CTA = "call_to_action";
    public static final String COL_NAME_CTA_TITLE = "call_to_action_title";
    public static final String COL_NAME_CTA_VISIBILITY = "call_to_action_visibility";
    public static final String COL_NAME_CTA_BORDER_COLOR = "call_to_action_border_color";
    public static final String COL_NAME_CTA_BTN_BG_COLOR = "cta_btn_bg_color";
    public static final String COL_NAME_AD_MARK_TEXT_COLOR = "ad_mark_text_color";
    public static final String COL_NAME_SUBJECT_TEXT_COLOR = "subject_text_color";
    public static final String COL_NAME_SNIPPET_TEXT_COLOR = "snippet_text_color";
    private static final String COL_NAME_FRAME_THICKNESS_SIZE = "frame_thickness_size";
    private static final String COL_NAME_AVATAR_BORDER_COLOR = "avatar_border_color";
    private static final String COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE = "ad_mark_text_color_google";
    private static final String COL_NAME_AD_MARK_BG_COLOR_GOOGLE = "ad_mark_bg_color_google";
    public static final String COL_NAME_CONTENT_BG_COLOR = "content_bg_color";
    public static final String COL_NAME_STROKE_COLOR = "stroke_color";
    public static final String COL_NAME_HIGHLIGHT_AD_LABEL = "highlight_ad_label";
    public static final String COL_NAME_IMAGE_URL = "image_url";

    /**
     * Assigned by the database when the row is created, so it stays null for an entry that has
     * never been inserted; mapFrom copies it, which gives the target the source's row identity as
     * well.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long _id;

    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mTitle;

    /**
     * Stored as the constant's name text, so renaming a Type constant leaves existing rows with a
     * value that no longer maps to a constant. The column is NOT NULL and getAvatarDownloader()
     * dereferences it, so every saved entry needs a provider.
     */
    @DatabaseField(columnName = COL_NAME_PROVIDER, canBeNull = false, dataType = DataType.ENUM_STRING)
    private Type mProvider;

    /**
     * Both background and stroke default to 0, which as a ColorInt is fully transparent; a loaded
     * row overwrites the default with its stored column value.
     */
    @DatabaseField(columnName = COL_NAME_CONTENT_BG_COLOR)
    private @ColorInt
    int mBgColor = 0;

    @DatabaseField(columnName = COL_NAME_STROKE_COLOR)
    private @ColorInt
    int mStrokeColor = 0;

    /**
     * With foreignAutoRefresh, loading this entry runs an extra query to fill the whole banner
     * object rather than only its id; mapFrom copies neither this link nor the interstitial one.
     */
    @DatabaseField(columnName = COL_NAME_BANNER_ID, foreign = true, foreignAutoRefresh = true)
    private AdvertisingBanner mBanner;

    @DatabaseField(columnName = COL_NAME_INTERSTITIAL_ID, foreign = true, foreignAutoRefresh = true)
    private Interstitial mInterstitial;

    @DatabaseField(columnName = COL_NAME_EXTERN_ID)
    private String mExternId;

    @DatabaseField(columnName = COL_NAME_PLACEMENT_ID)
    private String mPlacementId;

    @DatabaseField(columnName = COL_NAME_URL_SCHEME)
    private String mUrlScheme;

    @DatabaseField(columnName = COL_NAME_SUBJECT_TEXT_COLOR)
    private @ColorInt
    int mSubjectTextColor;

    @DatabaseField(columnName = COL_NAME_FRAME_THICKNESS_SIZE)
    // a size in dp as the server sends it, not a resource id
    private int mFrameThicknessSize;

    @DatabaseField(columnName = COL_NAME_SNIPPET_TEXT_COLOR)
    private @ColorInt
    int mSnippetTextColor;

    @DatabaseField(columnName = COL_NAME_AVATAR_BORDER_COLOR)
    private @ColorInt
    int mAvatarBorderColor;

    @DatabaseField(columnName = COL_NAME_DESCRIPTION)
    private String mDescription;

    @DatabaseField(columnName = COL_NAME_ICON_URL)
    private String mIconUrl;

    @DatabaseField(columnName = COL_NAME_IMAGE_URL)
    private String mImageUrl;

    @DatabaseField(columnName = COL_NAME_TRACK_LINK)
    private String mTrackLink;

    /**
     * Kept as a double and folded into hashCode by its raw bit pattern, so 0.0 and -0.0 produce
     * different hashes.
     */
    @DatabaseField(columnName = COL_NAME_RATING)
    private double mRating;

    @DatabaseField(columnName = COL_NAME_BID)
    private String mBid;

    /**
     * Initializers like this one only apply to objects built in code; for loaded rows the stored
     * column value replaces them.
     */
    @DatabaseField(columnName = COL_NAME_CTA)
    private @ColorInt
    int mCtaColor = Color.GRAY;

    @DatabaseField(columnName = COL_NAME_CTA_TITLE)
    private @Nullable
    String mCtaTitle;

    /**
     * Defaults to false, so a new entry hides the call-to-action button until it is set.
     */
    @DatabaseField(columnName = COL_NAME_CTA_VISIBILITY)
    private boolean mCtaVisible;

    /**
     * Call To Action button border color
     */
    @DatabaseField(columnName = COL_NAME_CTA_BORDER_COLOR)
    private @ColorInt
    int mCtaBorderColor = Color.GRAY;

    @DatabaseField(columnName = COL_NAME_CTA_BTN_BG_COLOR)
    private @ColorInt
    int mCtaBtnBgColor = 0;

    /**
     * Parsed from a hex string once for every new instance; Color.parseColor throws
     * IllegalArgumentException for a malformed string, so an invalid literal here would make every
     * construction fail, including the ones ORMLite performs.
     */
    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR)
    private @ColorInt
    int mAdMarkTextColor = Color.parseColor("#808080");

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE)
    private @ColorInt
    int mAdMarkTextColorGoogle = Color.WHITE;

    @DatabaseField(columnName = COL_NAME_AD_MARK_BG_COLOR_GOOGLE)
    private @ColorInt
    int mGoogleAdLabelBgColor = Color.parseColor("#ffc311");


    @DatabaseField(columnName = COL_NAME_DELAY_TIMEOUT)
    private int mDelayTimeout;

    /**
     * Stored by constant name like mProvider, but this column may be null, in which case
     * getBannerType() returns null.
     */
    @DatabaseField(columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING)
    private BannerType mType;

    /**
     * Eager means the statistic rows pointing at this entry are queried together with it; the
     * ArrayList is only what an entry built in code starts with, and ORMLite sets its own
     * collection in its place when loading.
     */
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC_COLLECTION, eager = true)
    private Collection<AdsStatistic> mStatistic = new ArrayList<>();

    /**
     * Defaults to true, so the ad label is highlighted unless a row or a setter turns it off.
     */
    @DatabaseField(columnName = COL_NAME_HIGHLIGHT_AD_LABEL)
    private boolean mHighlightAdLabel = true;

    /**
     * ORMLite creates rows through this constructor before setting the fields, so it must stay
     * even if other constructors are added.
     */
    public AdsProvider() {
    }

    public AdvertisingBanner getBanner() {
        return mBanner;
    }

    public void setBanner(AdvertisingBanner banner) {
        mBanner = banner;
    }

    public @ColorInt
    int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(@ColorInt int bgColor) {
        this.mBgColor = bgColor;
    }

    public @ColorInt
    int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * Returns the ad network, which is not the same as the ad format; the format comes from
     * getBannerType().
     */
    public Type getType() {
        return mProvider;
    }

    public void setProvider(Type providerType) {
        this.mProvider = providerType;
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    public String getTrackLink() {
        return mTrackLink;
    }

    public void setTrackLink(String trackLink) {
        this.mTrackLink = trackLink;
    }

    @Override
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public AvatarDownloader getAvatarDownloader() {
        return getType().getAvatarDownloader();
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    @Override
    public double getRating() {
        return mRating;
    }

    public void setRating(double rating) {
        this.mRating = rating;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    public String getUrlScheme() {
        return mUrlScheme;
    }

    public void setUrlScheme(String urlScheme) {
        this.mUrlScheme = urlScheme;
    }

    public String getExternId() {
        return mExternId;
    }

    public void setExternId(String externId) {
        this.mExternId = externId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getBid() {
        return mBid;
    }

    public void setBid(String bid) {
        this.mBid = bid;
    }

    public @ColorInt
    int getCtaColor() {
        return mCtaColor;
    }

    public void setCtaColor(@ColorInt int ctaColor) {
        this.mCtaColor = ctaColor;
    }

    @Override
    public @Nullable
    String getCtaTitle() {
        return mCtaTitle;
    }

    public void setCtaTitle(@Nullable String ctaTitle) {
        this.mCtaTitle = ctaTitle;
    }

    public boolean isCtaVisible() {
        return mCtaVisible;
    }

    public void setCtaVisible(boolean ctaVisible) {
        mCtaVisible = ctaVisible;
    }

    public @ColorInt
    int getCtaBorderColor() {
        return mCtaBorderColor;
    }

    public void setCtaBorderColor(@ColorInt int ctaBorderColor) {
        mCtaBorderColor = ctaBorderColor;
    }

    public int getDelayTimeout() {
        return mDelayTimeout;
    }

    public void setDelayTimeout(int delayTimeout) {
        mDelayTimeout = delayTimeout;
    }

    /**
     * Returns the live collection, not a copy, so changes to it are seen by this entity and by any
     * entity that mapFrom gave the same collection.
     */
    public Collection<AdsStatistic> getStatistic() {
        return mStatistic;
    }

    /**
     * Replaces the reference only; the statistic rows themselves are not saved or removed by this
     * call.
     */
    public void setStatistic(Collection<AdsStatistic> statistic) {
        mStatistic = statistic;
    }

    public BannerType getBannerType() {
        return mType;
    }

    public void setBannerType(BannerType bannerType) {
        mType = bannerType;
    }

    public void setHighlightAdLabel(boolean highlightAdLabel) {
        mHighlightAdLabel = highlightAdLabel;
    }

    /**
     * Stays true for new entries unless setHighlightAdLabel(false) is called.
     */
    public boolean isAdLabelHighlighted() {
        return mHighlightAdLabel;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public void setInterstitial(Interstitial interstitial) {
        mInterstitial = interstitial;
    }

    public Interstitial getInterstitial() {
        return mInterstitial;
    }

    /**
     * Combines fields starting from mBgColor with the 31-multiplier scheme, where a null reference
     * adds 0. The id, banner, interstitial, statistic, CTA title and visibility, CTA border and
     * button colors, and the text, avatar and Google label colors are left out, so entries that
     * differ only in those give the same hash.
     */
    @Override
    public int hashCode() {
        int result = mBgColor;
        result = 31 * result + mStrokeColor;
        result = 31 * result + (mProvider != null ? mProvider.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mDescription != null ? mDescription.hashCode() : 0);
        result = 31 * result + (mExternId != null ? mExternId.hashCode() : 0);
        result = 31 * result + (mPlacementId != null ? mPlacementId.hashCode() : 0);
        result = 31 * result + (mUrlScheme != null ? mUrlScheme.hashCode() : 0);
        long temp;
        // Folds the 64-bit rating into 32 bits by XORing its halves; for example, 1.0 has bits
        // 0x3FF0000000000000, and the XOR of the high half 0x3FF00000 with the low half 0 gives
        // 0x3FF00000.
        temp = Double.doubleToLongBits(mRating);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mIconUrl != null ? mIconUrl.hashCode() : 0);
        result = 31 * result + (mTrackLink != null ? mTrackLink.hashCode() : 0);
        result = 31 * result + mDelayTimeout;
        result = 31 * result + mCtaColor;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mBid != null ? mBid.hashCode() : 0);
        result = 31 * result + (mImageUrl != null ? mImageUrl.hashCode() : 0);
        return result;
    }

    /**
     * Copies every column value from fromEntity onto toEntity and uses no state of the instance it
     * is called on. The banner and interstitial links are not copied, so toEntity keeps its own.
     * References are assigned rather than cloned, so after the call both entities hold the same
     * mStatistic collection object.
     */
    @Override
    public void mapFrom(AdsProvider fromEntity, AdsProvider toEntity) {
        toEntity._id = fromEntity._id;

        toEntity.mCtaColor = fromEntity.mCtaColor;

        toEntity.mCtaTitle = fromEntity.mCtaTitle;

        toEntity.mCtaVisible = fromEntity.mCtaVisible;

        toEntity.mCtaBorderColor = fromEntity.mCtaBorderColor;

        toEntity.mBgColor = fromEntity.mBgColor;

        toEntity.mStrokeColor = fromEntity.mStrokeColor;

        toEntity.mTitle = fromEntity.mTitle;

        toEntity.mDescription = fromEntity.mDescription;

        toEntity.mExternId = fromEntity.mExternId;

        toEntity.mPlacementId = fromEntity.mPlacementId;

        toEntity.mUrlScheme = fromEntity.mUrlScheme;

        toEntity.mRating = fromEntity.mRating;

        toEntity.mIconUrl = fromEntity.mIconUrl;

        toEntity.mTrackLink = fromEntity.mTrackLink;

        toEntity.mStatistic = fromEntity.mStatistic;

        toEntity.mProvider = fromEntity.mProvider;

        toEntity.mDelayTimeout = fromEntity.mDelayTimeout;

        toEntity.mType = fromEntity.mType;

        toEntity.mCtaBtnBgColor = fromEntity.mCtaBtnBgColor;
        toEntity.mAdMarkTextColor = fromEntity.mAdMarkTextColor;
        toEntity.mSubjectTextColor = fromEntity.mSubjectTextColor;
        toEntity.mSnippetTextColor = fromEntity.mSnippetTextColor;
        toEntity.mFrameThicknessSize = fromEntity.mFrameThicknessSize;
        toEntity.mAvatarBorderColor = fromEntity.mAvatarBorderColor;
        toEntity.mAdMarkTextColorGoogle = fromEntity.mAdMarkTextColorGoogle;
        toEntity.mGoogleAdLabelBgColor = fromEntity.mGoogleAdLabelBgColor;
        toEntity.mBid = fromEntity.mBid;
        toEntity.mImageUrl = fromEntity.mImageUrl;
        toEntity.mHighlightAdLabel = fromEntity.mHighlightAdLabel;
    }

    public void setCtaBtnBgColor(int ctaBtnBgColor) {
        mCtaBtnBgColor = ctaBtnBgColor;
    }

    public @ColorInt
    int getCtaBtnBgColor() {
        return mCtaBtnBgColor;
    }

    public void setAdMarkTextColor(int adMarkTextColor) {
        mAdMarkTextColor = adMarkTextColor;
    }

    public @ColorInt
    int getAdMarkTextColor() {
        return mAdMarkTextColor;
    }

    public void setSubjectTextColor(int subjectTextColor) {
        mSubjectTextColor = subjectTextColor;
    }

    public @ColorInt
    int getSubjectTextColor() {
        return mSubjectTextColor;
    }

    public void setSnippetTextColor(int descTextColor) {
        mSnippetTextColor = descTextColor;
    }

    public @ColorInt
    int getSnippetTextColor() {
        return mSnippetTextColor;
    }

    public void setAvatarBorderColor(int avatarBorderColor) {
        mAvatarBorderColor = avatarBorderColor;
    }

    public @ColorInt
    int getAvatarBorderColor() {
        return mAvatarBorderColor;
    }

    public void setFrameThicknessSize(int frameThicknessSize) {
        mFrameThicknessSize = frameThicknessSize;
    }

    /**
     * The frame thickness in dp (callers convert it to pixels).
     */
    public int getFrameThicknessSize() {
        return mFrameThicknessSize;
    }

    public void setAdMarkTextColorGoogle(int adMarkTextColorGoogle) {
        mAdMarkTextColorGoogle = adMarkTextColorGoogle;
    }

    public int getAdMarkTextColorGoogle() {
        return mAdMarkTextColorGoogle;
    }

    public int getGoogleAdLabelBgColor() {
        return mGoogleAdLabelBgColor;
    }

    public void setGoogleAdLabelBgColor(int googleAdLabelBgColor) {
        mGoogleAdLabelBgColor = googleAdLabelBgColor;
    }

    /**
     * Each constant pairs a network with the factory that binds its ads to views; the _BIG
     * variants use a new factory of the same class as their base network. getAvatarDownloader() is
     * abstract here, so any new constant must supply one.
     */
    public enum Type {
        RB_SERVER(new AdsBinderFactory.PubNative()) {

            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        RB_SERVER_BIG(new AdsBinderFactory.PubNative()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        FACEBOOK(new AdsBinderFactory.Facebook()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        FACEBOOK_BIG(new AdsBinderFactory.Facebook()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        GOOGLE(new AdsBinderFactory.Google()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        GOOGLE_BIG(new AdsBinderFactory.Google()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        GOOGLE_DFP(new AdsBinderFactory.Google()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                // reached through getAvatarDownloader() for every provider; downloads like GOOGLE
                return new DefaultAvatarDownloader();
            }
        },
        MY_TARGET(new AdsBinderFactory.MyTarget()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        MY_TARGET_BIG(new AdsBinderFactory.MyTarget()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                return new DefaultAvatarDownloader();
            }
        },
        FLURRY(new AdsBinderFactory.Flurry()) {
            @Override
            public AvatarDownloader getAvatarDownloader() {
                // an existing local file at the encoded path is read directly
                return new DefaultAvatarDownloader() {
                    @Override
                    public DownloadResult downloadToStream(ImageParameters parameters, Context context, int reqWidth, int reqHeight) {
                        String encodedPath = Uri.parse(parameters.getUrl()).getEncodedPath();
                        if (new File(encodedPath).exists()) {
                            return new LocalFileAvatarDownloader().downloadToStream(
                                    new ImageParameters(encodedPath),
                                    context, reqWidth, reqHeight);
                        }

                        // otherwise the original url is downloaded
                        return super.downloadToStream(parameters, context, reqWidth, reqHeight);
                    }
                };
            }
        };

        /**
         * Created once per constant when the enum class initializes, so the same factory instance
         * is shared by every entry that has this provider.
         */
        private final AdsBinderFactory mBinderFactory;

        Type(AdsBinderFactory binderFactory) {
            mBinderFactory = binderFactory;
        }

        public AdsBinderFactory getBinderFactory() {
            return mBinderFactory;
        }

        public abstract AvatarDownloader getAvatarDownloader();

    }

    /**
     * The ad format, kept apart from the network; like Type it is persisted by name, so renaming a
     * constant affects rows that are already stored.
     */
    public enum BannerType {
        NATIVE,
        NATIVE_WEB,
        UNSUPPORTED_FORMAT;
    }

    /**
     * Prints only the two foreign links and the two enums; the banner and interstitial are
     * rendered by their own toString, and a null value prints as null.
     */
    @Override
    public String toString() {
        return "AdsProvider{" +
                "mBanner=" + mBanner +
                ", mInterstitial=" + mInterstitial +
                ", mProvider=" + mProvider +
                ", mBannerType=" + mType +
                '}';
    }
}
