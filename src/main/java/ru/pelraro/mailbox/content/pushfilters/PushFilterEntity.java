/*
 * One row of push_filter_item, also passed between components as a Parcel. A row is identified by
 * the combination of item id, type and account, while the generated _id is the database key. State
 * starts true, so a freshly built item lets pushes through until set otherwise. Equality and
 * hashing use item id, type, account and state, but not the row id or title, so a loaded row
 * equals a freshly built one with the same values.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.RawId;

/**
 * One item of a push filter group, e.g. one folder of an account, and whether its new mail is
 * pushed.
 */
@DatabaseTable(tableName = PushFilterEntity.TABLE_NAME)
public class PushFilterEntity implements BaseColumns, Serializable, RawId<Long>, PushFilter {

    public static final String TABLE_NAME = "push_filter_item";
    public static final String COL_NAME_ITEM_ID = "item_id";
    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_STATE = "state";
    public static final String ACCOUNT_INDEX = "push_filter_index";
    private static final long serialVersionUID = -2962478735815919411L;

    public static final Parcelable.Creator<PushFilterEntity> CREATOR = new Parcelable.Creator<PushFilterEntity>() {
        @Override
        public PushFilterEntity createFromParcel(Parcel source) {
            return new PushFilterEntity(source);
        }

        @Override
        public PushFilterEntity[] newArray(int size) {
            return new PushFilterEntity[size];
        }
    };

    @DatabaseField(generatedId = true, columnName = _ID)
    private Long mGeneratedId;
    /**
     * The three uniqueCombo columns together must be unique. Inserting a second row with the same
     * item id, type and account fails, even when the title or state differs.
     */
    @DatabaseField(columnName = COL_NAME_ITEM_ID, uniqueCombo = true)
    private long mItemId;
    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, dataType = DataType.ENUM_STRING, uniqueCombo = true)
    private Type mItemType;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccount;
    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mTitle;
    /**
     * ORMLite's no-arg path keeps this initial value until the column is read, so the value stored
     * in the row wins on load.
     */
    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState = true;

    PushFilterEntity() {
        // for ORMLite
    }

    public PushFilterEntity(long itemId, Type type, String account, String title) {
        mItemId = itemId;
        mItemType = type;
        mAccount = account;
        mTitle = title;
    }

    protected PushFilterEntity(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. writeValue/readValue
        // is used so a null row id survives the round trip.
        mGeneratedId = (Long) in.readValue(Long.class.getClassLoader());
        mItemId = in.readLong();
        String type = in.readString();
        // The type travels as its enum name. An unknown name makes valueOf throw
        // IllegalArgumentException.
        mItemType = type == null ? null : Type.valueOf(type);
        mAccount = in.readString();
        mTitle = in.readString();
        mState = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mGeneratedId);
        dest.writeLong(mItemId);
        dest.writeString(mItemType == null ? null : mItemType.name());
        dest.writeString(mAccount);
        dest.writeString(mTitle);
        dest.writeByte(mState ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Long getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Long id) {
        mGeneratedId = id;
    }

    /**
     * The item's own id, e.g. the folder id.
     */
    @Override
    public Long getId() {
        // Returns the item id boxed, not the generated row id. setId with null would fail on
        // unboxing into the primitive field.
        return mItemId;
    }

    @Override
    public void setId(Long id) {
        mItemId = id;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    @Override
    public Type getFilterType() {
        return mItemType;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PushFilterEntity that = (PushFilterEntity) o;
        // Title and generated id are left out. Two rows with different _id but the same item,
        // type, account and state are equal.
        return mItemId == that.mItemId && mState == that.mState && mItemType == that.mItemType
                && (mAccount != null ? mAccount.equals(that.mAccount) : that.mAccount == null);
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its halves. For example, item id 0x100000002 gives
        // 0x100000002 ^ 0x1, and the int cast keeps 3.
        int result = (int) (mItemId ^ (mItemId >>> 32));
        result = 31 * result + (mItemType != null ? mItemType.hashCode() : 0);
        result = 31 * result + (mAccount != null ? mAccount.hashCode() : 0);
        return 31 * result + (mState ? 1 : 0);
    }

    @Override
    public String toString() {
        return "PushFilterEntity{item=" + mItemId + ", type=" + mItemType + ", account=" + mAccount + ", state=" + mState + '}';
    }
}
