/*
 * An ORMLite row in the ads_mail_category table. It links a mail transaction category to a
 * BannersContent through a foreign column, and the database generates its id.
 */
package ru.pelraro.mailbox.content;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = AdsMailCategoryEntity.TABLE_NAME)
public class AdsMailCategoryEntity implements Serializable, EntityMapper<AdsMailCategoryEntity>, Identifier<Long> {

    public final static String TABLE_NAME = "ads_mail_category";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    private static final long serialVersionUID = 7828587597463728981L;

    /**
     * Stored as the enum constant's name, so renaming a constant breaks rows that are already
     * stored. The column is not null and defaults to NO_CATEGORIES.
     */
    @DatabaseField(columnName = COL_NAME_CATEGORY, dataType = DataType.ENUM_STRING, canBeNull = false)
    private MailItemTransactionCategory mCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced BannersContent whenever this row is
     * read.
     */
    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    /**
     * Null until the row is first inserted, because the database assigns the value.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private Long mId;

    /**
     * ORMLite needs this no-argument constructor to create instances from rows.
     */
    public AdsMailCategoryEntity() {
    }

    @Override
    public void mapFrom(AdsMailCategoryEntity from, AdsMailCategoryEntity to) {
        to.mId = from.mId;
        to.mCategory = from.mCategory;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    public void setCategory(MailItemTransactionCategory category) {
        mCategory = category;
    }

    public MailItemTransactionCategory getCategory() {
        return mCategory;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public BannersContent getContent() {
        return mBannersContent;
    }
}
