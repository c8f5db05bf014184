/*
 * Holds one thread's view in one folder as an ORMLite row, a parcel and a mail list item. The row
 * points to its MailThread through a foreign column that ORMLite refreshes on read. Thread plus
 * folder form the unique pair, and equals and hashCode use the same pair. List ordering goes
 * through compareTo on the newest message id, with the folder as tie-break. Several item accessors
 * answer from elsewhere: the message id is that newest message's id, the priority comes from the
 * thread, and the send date is always zero.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * How one thread shows in one folder: its newest message's header and the thread's counters in
 * that folder. Ordered newest first by the id of that last message.
 */
@DatabaseTable(tableName = MailThreadRepresentation.TABLE_NAME)
public class MailThreadRepresentation implements MailThreadItem<Integer>, Parcelable, Comparable<MailThreadRepresentation> {

    public static final String TABLE_NAME = "mail_thread_representation";
    public static final String COL_NAME_THREAD = "mail_thread";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_BLIND_COPY = "blind_copy";
    public static final String COL_NAME_COPY = "copy";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_FROM = "from";
    public static final String COL_NAME_TO = "to";
    public static final String COL_NAME_LAST = "last";
    public static final String COL_NAME_SUBJECT = "subject";
    public static final String COL_NAME_SNIPPET = "snippet";
    public static final String COL_NAME_HAS_ATTACH = "has_attach";
    public static final String COL_NAME_FLAGGED = "is_flagged";
    public static final String COL_NAME_UNREAD = "is_unread";
    public static final String COL_NAME_REPLY = "is_reply";
    public static final String COL_NAME_FORWARD = "is_forward";
    public static final String COL_NAME_FLAGGED_COUNT = "length_flagged";
    public static final String COL_NAME_UNREAD_COUNT = "length_unread";
    public static final String COL_NAME_MESSAGES_COUNT = "messages_count";
    public static final String COL_NAME_CHANGES = "changes";
    public static final String COL_NAME_CHANGES_PAYLOAD = "changes_payload";
    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";
    /**
     * Index on the thread column, used when looking up all folder rows of one thread.
     */
    public static final String THREAD_INDEX = "mail_thread_representation_thread_index";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation";
    private static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    private static final String CONTENT_URI_PATH = "mail_thread_representation";
    private static final long serialVersionUID = 2883574136924577409L;

    public static final Parcelable.Creator<MailThreadRepresentation> CREATOR = new Parcelable.Creator<MailThreadRepresentation>() {
        public MailThreadRepresentation createFromParcel(Parcel source) {
            return new MailThreadRepresentation(source);
        }

        public MailThreadRepresentation[] newArray(int size) {
            return new MailThreadRepresentation[size];
        }
    };

    /**
     * The generated row key, which getId and setId also read and write, since a row has no server
     * id of its own.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mGeneratedId;
    /**
     * Only the thread's generated id is stored here; foreignAutoRefresh makes ORMLite load the
     * whole MailThread when this row is read. Paired with the folder id, it must be unique, so a
     * thread has at most one row per folder.
     */
    @DatabaseField(columnName = COL_NAME_THREAD, foreign = true, foreignAutoRefresh = true,
            uniqueCombo = true, indexName = THREAD_INDEX)
    private MailThread mMailThread;
    @DatabaseField(columnName = COL_NAME_FOLDER_ID, uniqueCombo = true)
    private long mFolderId;
    @DatabaseField(columnName = COL_NAME_BLIND_COPY)
    private String mBcc;
    @DatabaseField(columnName = COL_NAME_COPY)
    private String mCc;
    @DatabaseField(columnName = COL_NAME_DATE)
    private Date mDate;
    @DatabaseField(columnName = COL_NAME_FROM)
    private String mFrom;
    @DatabaseField(columnName = COL_NAME_TO)
    private String mTo;
    @DatabaseField(columnName = COL_NAME_LAST)
    private String mLastMessageId;
    @DatabaseField(columnName = COL_NAME_SUBJECT)
    private String mSubject;
    @DatabaseField(columnName = COL_NAME_SNIPPET)
    private String mSnippet;
    @DatabaseField(columnName = COL_NAME_HAS_ATTACH)
    private boolean mHasAttach;
    @DatabaseField(columnName = COL_NAME_FLAGGED)
    private boolean mFlagged;
    @DatabaseField(columnName = COL_NAME_UNREAD)
    private boolean mUnread;
    /**
     * The default 0 fills these two flags for rows inserted without a value.
     */
    @DatabaseField(columnName = COL_NAME_REPLY, defaultValue = "0")
    private boolean mReplied;
    @DatabaseField(columnName = COL_NAME_FORWARD, defaultValue = "0")
    private boolean mForwarded;
    @DatabaseField(columnName = COL_NAME_FLAGGED_COUNT)
    private int mFlaggedCount;
    @DatabaseField(columnName = COL_NAME_UNREAD_COUNT)
    private int mUnreadCount;
    @DatabaseField(columnName = COL_NAME_MESSAGES_COUNT)
    private int mMessagesCount;
    /**
     * Has a getter only, so its value comes from the database row or from the parcel.
     */
    @DatabaseField(columnName = COL_NAME_CHANGES)
    private int mChanges;
    /**
     * Stored as raw bytes; it is not part of the parcel, so a copy read from a parcel has it null.
     */
    @DatabaseField(columnName = COL_NAME_CHANGES_PAYLOAD, dataType = DataType.BYTE_ARRAY)
    private byte[] mChangesPayload;
    /**
     * Starts at NO_CATEGORIES but can become null through the setter or the parcel, and
     * getTransactionCategory returns it as is.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING)
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    public MailThreadRepresentation() {
    }

    public MailThreadRepresentation(MailThread mailThread) {
        mMailThread = mailThread;
    }

    /**
     * Mirrors writeToParcel field for field, so the two must change together.
     */
    MailThreadRepresentation(Parcel in) {
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        // The thread arrives in MailThread's own parcel format, so it comes without its
        // representations.
        mMailThread = in.readParcelable(MailThread.class.getClassLoader());
        mFolderId = in.readLong();
        mBcc = in.readString();
        mCc = in.readString();
        // writeToParcel writes Long.MIN_VALUE for a missing date, so that value is turned back
        // into null here.
        long date = in.readLong();
        mDate = date == Long.MIN_VALUE ? null : new Date(date);
        mFrom = in.readString();
        mTo = in.readString();
        mLastMessageId = in.readString();
        mSubject = in.readString();
        mSnippet = in.readString();
        // The five flags travel as one array in a fixed order: attach, flagged, unread, replied,
        // forwarded. The length and order must match the array built in writeToParcel.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        mHasAttach = flags[0];
        mFlagged = flags[1];
        mUnread = flags[2];
        mReplied = flags[3];
        mForwarded = flags[4];
        mFlaggedCount = in.readInt();
        mUnreadCount = in.readInt();
        mMessagesCount = in.readInt();
        mChanges = in.readInt();
        String category = in.readString();
        // A null name stands for a null category; a name that is not in the enum makes valueOf
        // throw.
        mTransactionCategory = category == null ? null : MailItemTransactionCategory.valueOf(category);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mGeneratedId);
        dest.writeParcelable(mMailThread, flags);
        dest.writeLong(mFolderId);
        dest.writeString(mBcc);
        dest.writeString(mCc);
        dest.writeLong(mDate == null ? Long.MIN_VALUE : mDate.getTime());
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mLastMessageId);
        dest.writeString(mSubject);
        dest.writeString(mSnippet);
        dest.writeBooleanArray(new boolean[]{mHasAttach, mFlagged, mUnread, mReplied, mForwarded});
        dest.writeInt(mFlaggedCount);
        dest.writeInt(mUnreadCount);
        dest.writeInt(mMessagesCount);
        dest.writeInt(mChanges);
        dest.writeString(mTransactionCategory == null ? null : mTransactionCategory.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Uri getContentUri(String login) {
        // Example: login "user" gives the base account URI followed by
        // "/user/mail_thread_representation".
        return Uri.withAppendedPath(CONTENT_URI, login + "/" + CONTENT_URI_PATH);
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer id) {
        mGeneratedId = id;
    }

    /**
     * A representation has no server id of its own, so its row id is its id.
     */
    @Override
    public Integer getId() {
        return mGeneratedId;
    }

    @Override
    public void setId(Integer id) {
        mGeneratedId = id;
    }

    @Override
    public MailThread getMailThread() {
        return mMailThread;
    }

    public void setMailThread(MailThread mailThread) {
        mMailThread = mailThread;
    }

    public String getMailThreadId() {
        // Null when no thread is attached, so toString can call it before the thread is set.
        return mMailThread == null ? null : mMailThread.getId();
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    /**
     * The server id of the thread's newest message in this folder.
     */
    public String getLastMessageId() {
        return mLastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        mLastMessageId = lastMessageId;
    }

    @Override
    public String getMailMessageId() {
        // Returns the newest message's id, so anything that takes a MailMessageId from this row
        // gets that single message.
        return mLastMessageId;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    @Override
    public ParsedAddress getParsedFrom() {
        // Builds a new ParsedAddress from the stored header text on every call; nothing is cached.
        return new ParsedAddress(mFrom);
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    @Override
    public ParsedAddress getParsedTo() {
        return new ParsedAddress(mTo);
    }

    public String getCC() {
        return mCc;
    }

    public void setCC(String cc) {
        mCc = cc;
    }

    public String getBCC() {
        return mBcc;
    }

    public void setBCC(String bcc) {
        mBcc = bcc;
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Threads are never scheduled, so they have no send date.
     */
    @Override
    public long getSendDate() {
        return 0;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    @Override
    public boolean hasAttach() {
        return mHasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        mHasAttach = hasAttach;
    }

    @Override
    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
    }

    @Override
    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    @Override
    public boolean isReplied() {
        return mReplied;
    }

    public void setReplied(boolean replied) {
        mReplied = replied;
    }

    @Override
    public boolean isForwarded() {
        return mForwarded;
    }

    public void setForwarded(boolean forwarded) {
        mForwarded = forwarded;
    }

    public int getFlaggedCount() {
        return mFlaggedCount;
    }

    public void setFlaggedCount(int flaggedCount) {
        mFlaggedCount = flaggedCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
    }

    @Override
    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public int getChanges() {
        return mChanges;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    @Override
    public MailPriority getPriority() {
        // Priority is kept on the thread, not per folder, so every folder row of a thread reports
        // the same value; a row without a thread reports NORMAL.
        return mMailThread == null ? MailPriority.NORMAL : mMailThread.getPriority();
    }

    /**
     * Newest first by the last message id; representations without one go last. The thread's
     * representations in several folders share that id: the folder orders them, so that sorted
     * sets (the cache's queries) keep each of them, as equals tells them apart.
     */
    @Override
    public int compareTo(MailThreadRepresentation another) {
        // A row without a last id sorts after any row that has one, and two rows without one
        // compare as 0 whatever their folders.
        if (mLastMessageId == null || another.mLastMessageId == null) {
            return mLastMessageId == null ? (another.mLastMessageId == null ? 0 : 1) : -1;
        }
        // The operands are swapped to get descending order. The ids are compared as strings, so
        // "9" comes before "10" because '9' is greater than '1'.
        int byLast = another.mLastMessageId.compareTo(mLastMessageId);
        // Example: with equal last ids, Long.compare(3, 7) is negative, so folder 3 comes before
        // folder 7.
        return byLast != 0 ? byLast : Long.compare(mFolderId, another.mFolderId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MailThreadRepresentation that = (MailThreadRepresentation) o;
        // Identity is thread plus folder, matching the unique column pair. The thread is compared
        // by its server id and account, so header fields and counters do not matter.
        return mFolderId == that.mFolderId
                && (mMailThread != null ? mMailThread.equals(that.mMailThread) : that.mMailThread == null);
    }

    @Override
    public int hashCode() {
        int result = mMailThread != null ? mMailThread.hashCode() : 0;
        // Folds the long folder id into an int by XOR of its two halves; folder 5 gives 5, and
        // 1L<<32 gives 1.
        return 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
    }

    @Override
    public String toString() {
        return "MailThreadRepresentation{id=" + mGeneratedId + ", thread=" + getMailThreadId() + ", folder=" + mFolderId
                + ", last=" + mLastMessageId + ", messages=" + mMessagesCount + '}';
    }
}
