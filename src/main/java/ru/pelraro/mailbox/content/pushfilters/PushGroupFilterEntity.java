/*
 * Maps one row of the push_filter_group table through ORMLite and can also be written to and read
 * back from an Android Parcel. Each row is a filter type with an on/off state, keyed by a
 * generated id. The unique item_type column allows at most one row per Type, so each type has a
 * single stored state. The RawId and PushFilter accessors just expose the three fields, and
 * getTitle always returns null for these group filters.
 */
package ru.pelraro.mailbox.content.pushfilters;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.pelraro.mailbox.content.RawId;

@DatabaseTable(tableName = PushGroupFilterEntity.TABLE_NAME)
public class PushGroupFilterEntity implements BaseColumns, Serializable, RawId<Long>, PushFilter {

    public static final String TABLE_NAME = "push_filter_group";
    public static final String COL_NAME_STATE = "state";
    public static final String COL_NAME_ITEM_TYPE = "item_type";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.push_filter_group";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.push_filter_group";
    @SuppressWarnings("HardCodedStringLiteral")
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content");
    private static final long serialVersionUID = -7301280405338696448L;

    @DatabaseField(generatedId = true, columnName = _ID)
    private long mId;

    @DatabaseField(columnName = COL_NAME_ITEM_TYPE, unique = true)
    private Type mItemType;

    @DatabaseField(columnName = COL_NAME_STATE)
    private boolean mState;

    /**
     * ORMLite creates instances through this no-argument constructor and then fills the fields
     * from the row, so the id of -1, FOLDER and false only last until that happens.
     */
    @SuppressWarnings("NullableProblems")
    public PushGroupFilterEntity() {
        this(-1, Type.FOLDER, false);
    }

    public PushGroupFilterEntity(Type type, boolean state) {
        this(-1, type, state);
    }

    public PushGroupFilterEntity(long id, Type type, boolean state) {
        mId = id;
        mItemType = type;
        mState = state;
    }

    @Override
    public Long getGeneratedId() {
        return mId;
    }

    @Override
    public void setGeneratedId(Long id) {
        mId = id;
    }

    @Override
    public Long getId() {
        return getGeneratedId();
    }

    @Override
    public void setId(Long id) {
        setGeneratedId(id);
    }

    @Override
    public Type getFilterType() {
        return mItemType;
    }

    @Override
    public boolean getState() {
        return mState;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Equality and the hash use only the type and state, so two entities with different ids but
     * the same type and state compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PushGroupFilterEntity that = (PushGroupFilterEntity) o;
        return mState == that.mState &&
                mItemType == that.mItemType;

    }

    @Override
    public int hashCode() {
        int result = mItemType.hashCode();
        return 31 * result + (mState ? 1 : 0);
    }

    @Override
    public String toString() {
        return "filterGroup [ id = " + mId + ", itemType = " + mItemType + ", state = " + mState + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(mId);
        // A null type is written as -1 and any other type as its ordinal. The parcel constructor
        // reads the same three values in the same order, so writes and reads must change together.
        // Reordering the Type constants changes which constant a parcelled ordinal decodes to.
        parcel.writeInt(mItemType == null ? -1 : mItemType.ordinal());
        parcel.writeByte(mState ? (byte) 1 : (byte) 0);
    }

    protected PushGroupFilterEntity(Parcel in) {
        mId = in.readLong();
        int tmpMItemType = in.readInt();
        mItemType = tmpMItemType == -1 ? null : Type.values()[tmpMItemType];
        mState = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild entities from a parcel through the protected constructor above.
     */
    public static final Parcelable.Creator<PushGroupFilterEntity> CREATOR = new Parcelable.Creator<PushGroupFilterEntity>() {
        @Override
        public PushGroupFilterEntity createFromParcel(Parcel source) {
            return new PushGroupFilterEntity(source);
        }

        @Override
        public PushGroupFilterEntity[] newArray(int size) {
            return new PushGroupFilterEntity[size];
        }
    };
}
