/*
 * An ORMLite row for one tracking URL queued to be called, with its attempt count and an action
 * message. Identity is the URL alone: equals and hashCode ignore the id, the count and the
 * message. That is what lets a set of these drop repeated URLs, as
 * AdvertisingFactory.createCollection does.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A tracking URL still to be called, with how often that was tried.
 */
@DatabaseTable(tableName = AdvertisingUrl.TABLE_NAME)
public class AdvertisingUrl implements Serializable {

    public static final String TABLE_NAME = "advertising";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_ATTEMPT_COUNT = "attempt_count";
    public static final String COL_NAME_ACTION_MESSAGE = "action_message";
    private static final long serialVersionUID = 4734598731305452367L;

    /**
     * The id is null until ORMLite inserts the row.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mId;
    @DatabaseField(columnName = COL_NAME_URL)
    private String mUrl;
    @DatabaseField(columnName = COL_NAME_ATTEMPT_COUNT)
    private int mAttemptCount;
    @DatabaseField(columnName = COL_NAME_ACTION_MESSAGE)
    private String mActionMessage;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public AdvertisingUrl() {
    }

    public AdvertisingUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdvertisingUrl that = (AdvertisingUrl) o;
        // Two objects whose URLs are both null are equal.
        return mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null;
    }

    @Override
    public int hashCode() {
        return mUrl != null ? mUrl.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "AdvertisingUrl{" + mUrl + ", attempts=" + mAttemptCount + '}';
    }
}
