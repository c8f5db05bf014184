/*
 * Persists a whitelist rule string linked to one banner content row through a foreign column. Two
 * entities are equal when their rules match, whatever their id or content, and mapFrom copies only
 * the id and the rule.
 */
package ru.pelraro.mailbox.content;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = AdsWhitelistEntity.TABLE_NAME)
public class AdsWhitelistEntity implements BaseColumns, Serializable, EntityMapper<AdsWhitelistEntity>, Identifier<Long> {
    public static final String TABLE_NAME = "advertising_whitelist_entity";

    public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    public static final String COL_NAME_RULE = "rule";

    private static final long serialVersionUID = 8077310109139076649L;

    @DatabaseField(columnName = "id", generatedId = true)
    private long mId;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    @DatabaseField(columnName = COL_NAME_RULE)
    private String mRule;

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public String getRule() {
        return mRule;
    }

    public void setRule(String rule) {
        mRule = rule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        AdsWhitelistEntity that = (AdsWhitelistEntity) o;

        // Two rows with the same rule for different contents compare equal.
        return mRule != null ? mRule.equals(that.mRule) : that.mRule == null;

    }

    @Override
    public int hashCode() {
        return mRule != null ? mRule.hashCode() : 0;
    }

    @Override
    public void mapFrom(AdsWhitelistEntity from, AdsWhitelistEntity to) {
        // The content link of to is left as it was.
        to.mId = from.mId;
        to.mRule = from.mRule;
    }
}
