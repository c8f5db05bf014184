/*
 * Holds one conversation both as an ORMLite row and as an Android parcel. The row key is the
 * generated integer id. Equality, hashing and the unique column pair use the server thread id plus
 * the account name, so the same server id under two accounts stays two rows. The last-modified
 * stamp starts at the unset marker, and resetLastModified puts it back there. Representations are
 * transient: they travel through neither Java serialization nor the parcel, and stay on the object
 * only in memory.
 */
package ru.pelraro.mailbox.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A conversation of one account. How it shows in each folder is kept by its representations.
 */
@DatabaseTable(tableName = MailThread.TABLE_NAME)
public class MailThread implements Parcelable, Serializable, Identifier<String>, RawId<Integer> {

    public static final String TABLE_NAME = "mail_thread";
    public static final String COL_NAME_ID = "id";
    /**
     * The server thread id is stored in the column named "_id", while the generated key uses the
     * column "id".
     */
    public static final String COL_NAME_THREAD_ID = "_id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_LAST_MODIFIED = "mail_thread_last_modified";
    public static final String COL_NAME_LENGTH = "length";
    public static final String COL_NAME_PRIORITY = "priority";
    public static final String ID_INDEX = "mail_thread_id_index";
    /** The value that marks the thread as never synchronized. */
    private static final long LAST_MODIFIED_UNSET = 1;
    private static final long serialVersionUID = 6317519002357718742L;

    public static final Parcelable.Creator<MailThread> CREATOR = new Parcelable.Creator<MailThread>() {
        public MailThread createFromParcel(Parcel source) {
            return new MailThread(source);
        }

        public MailThread[] newArray(int size) {
            return new MailThread[size];
        }
    };

    /**
     * ORMLite fills this on insert, so it stays null until the row is saved; that is why the
     * parcel writes it with writeValue rather than as an int.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true, indexName = ID_INDEX)
    private Integer mGeneratedId;
    /**
     * Together with the account column this forms the unique pair, so inserting the same server id
     * for the same account a second time violates the constraint.
     */
    @DatabaseField(columnName = COL_NAME_THREAD_ID, uniqueCombo = true)
    private String mId;
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = COL_NAME_LAST_MODIFIED)
    private long mLastModified = LAST_MODIFIED_UNSET;
    @DatabaseField(columnName = COL_NAME_LENGTH)
    private int mMessagesCount;
    /**
     * Stored as the constant's name, so renaming a MailPriority constant leaves existing rows
     * unreadable.
     */
    @DatabaseField(columnName = COL_NAME_PRIORITY, dataType = DataType.ENUM_STRING)
    private MailPriority mPriority = MailPriority.NORMAL;

    /** The representations the server sent with this thread; they are stored in their own table. */
    private transient List<MailThreadRepresentation> mRepresentations = new ArrayList<>();

    public MailThread() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so any change to one must be
     * made to the other. Representations are not in the parcel, so a thread read from one starts
     * with an empty list.
     */
    MailThread(Parcel in) {
        // readValue returns null when null was written, which keeps an unsaved thread's id unset.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mId = in.readString();
        mAccountName = in.readString();
        mLastModified = in.readLong();
        mMessagesCount = in.readInt();
        // valueOf throws for a stored name that MailPriority no longer has.
        mPriority = MailPriority.valueOf(in.readString());
        mRepresentations = new ArrayList<>();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mGeneratedId);
        dest.writeString(mId);
        dest.writeString(mAccountName);
        dest.writeLong(mLastModified);
        dest.writeInt(mMessagesCount);
        dest.writeString(mPriority.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mGeneratedId = id;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public void setLastModified(long lastModified) {
        mLastModified = lastModified;
    }

    /**
     * Marks the thread as changed here, so the next sync takes it again whole from the server.
     */
    public void resetLastModified() {
        mLastModified = LAST_MODIFIED_UNSET;
    }

    /**
     * All messages of the thread across folders.
     */
    public int getActualMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public MailPriority getPriority() {
        return mPriority;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    public List<MailThreadRepresentation> getMailThreadRepresentations() {
        return mRepresentations;
    }

    public void setMailThreadRepresentations(List<MailThreadRepresentation> representations) {
        // Keeps the given list object itself, so later changes the caller makes to it show here.
        mRepresentations = representations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailThread that = (MailThread) o;
        // Compares only the server id and the account, and is null-safe on both. The generated id,
        // counters and priority are ignored, so a copy read from a parcel equals its source.
        return (mId != null ? mId.equals(that.mId) : that.mId == null)
                && (mAccountName != null ? mAccountName.equals(that.mAccountName) : that.mAccountName == null);
    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        // Example: an id hash of 7 and an account hash of 3 give 31*7+3 = 220.
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "MailThread{id=" + mId + ", account=" + mAccountName + ", length=" + mMessagesCount + '}';
    }
}
