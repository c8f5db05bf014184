/*
 * Holds one message header as a database row and carries it between Android components as a
 * Parcelable. The setters for sender, recipients, subject and snippet also fill lower-cased twin
 * columns used for searching. The parcel reader and mapFrom go through those setters, so the twins
 * are rebuilt and never written to a parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. equals compares the fields that come from the server,
 * hashCode uses only id and account, and compareTo orders by server id.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pelraro.mailbox.MailboxSearch;

/**
 * The header of one message in a folder. Ordered newest first by the server id, as the message
 * lists show it.
 */
@DatabaseTable(tableName = MailMessage.TABLE_NAME)
public class MailMessage implements MailItem<String>, Comparable<MailMessage>, EntityMapper<MailMessage>, Parcelable {

    public static final String TABLE_NAME = "mail_message";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_FOLDER = "mFolder";
    public static final String COL_NAME_UNREAD = "is_new";
    public static final String COL_NAME_FLAGGED = "is_flagged";
    public static final String COL_NAME_REPLIED = "is_reply";
    public static final String COL_NAME_FORWARDED = "is_forward";
    public static final String COL_NAME_HAS_ATTACH = "has_attach";
    public static final String COL_NAME_PRIORITY = "priority";
    public static final String COL_NAME_FROM = "from_full";
    public static final String COL_NAME_TO = "to_full";
    public static final String COL_NAME_SUBJECT = "theme";
    public static final String COL_NAME_SNIPPET = "snippet";
    public static final String COL_NAME_FROM_INDEX = "from_full_index";
    public static final String COL_NAME_TO_INDEX = "to_full_index";
    public static final String COL_NAME_SUBJECT_INDEX = "theme_index";
    public static final String COL_NAME_SNIPPET_INDEX = "snippet_index";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_SEND_DATE = "send_date";
    public static final String COL_NAME_HAS_CONTENT = "has_content";
    public static final String COL_NAME_CHANGES = "changes";
    public static final String COL_NAME_THREAD_ID = "mail_thread_id";
    public static final String COL_NAME_TRANSACTION_CATEGORY = "transaction_category";
    public static final String ACCOUNT_INDEX = "mail_message_account_index";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message";
    private static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    private static final String CONTENT_URI_PATH = "mail_message";
    private static final long serialVersionUID = -1987620364212546237L;

    /**
     * Local row key assigned by the database on insert; it stays null for an object that was never
     * saved.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mGeneratedId;
    /**
     * The server's message id. Together with the account it forms a unique pair, so the same id
     * can occur once per account.
     */
    @DatabaseField(columnName = _ID, uniqueCombo = true)
    private String mId;
    /**
     * Indexed as ACCOUNT_INDEX so that rows of one account can be looked up.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true, indexName = ACCOUNT_INDEX)
    private String mAccountName;
    @DatabaseField(columnName = COL_NAME_FOLDER)
    private long mFolderId;
    @DatabaseField(columnName = COL_NAME_UNREAD)
    private boolean mUnread;
    @DatabaseField(columnName = COL_NAME_FLAGGED)
    private boolean mFlagged;
    @DatabaseField(columnName = COL_NAME_REPLIED)
    private boolean mReplied;
    @DatabaseField(columnName = COL_NAME_FORWARDED)
    private boolean mForwarded;
    @DatabaseField(columnName = COL_NAME_HAS_ATTACH)
    private boolean mHasAttach;
    @DatabaseField(columnName = COL_NAME_PRIORITY, dataType = DataType.ENUM_STRING)
    private MailPriority mPriority = MailPriority.NORMAL;
    @DatabaseField(columnName = COL_NAME_FROM)
    private String mFrom;
    @DatabaseField(columnName = COL_NAME_TO)
    private String mTo;
    @DatabaseField(columnName = COL_NAME_SUBJECT)
    private String mSubject;
    @DatabaseField(columnName = COL_NAME_SNIPPET)
    private String mSnippet;
    /**
     * The four index fields are written only by the matching setters. Assigning mFrom, mTo,
     * mSubject or mSnippet directly would leave the lower-cased copy out of step with the text.
     */
    @DatabaseField(columnName = COL_NAME_FROM_INDEX)
    private String mFromIndex;
    @DatabaseField(columnName = COL_NAME_TO_INDEX)
    private String mToIndex;
    @DatabaseField(columnName = COL_NAME_SUBJECT_INDEX)
    private String mSubjectIndex;
    @DatabaseField(columnName = COL_NAME_SNIPPET_INDEX)
    private String mSnippetIndex;
    @DatabaseField(columnName = COL_NAME_DATE)
    private Date mDate;
    @DatabaseField(columnName = COL_NAME_SEND_DATE)
    private long mSendDate;
    @DatabaseField(columnName = COL_NAME_HAS_CONTENT)
    private boolean mHasContent;
    @DatabaseField(columnName = COL_NAME_CHANGES)
    private int mLocalChangesBitmask;
    @DatabaseField(columnName = COL_NAME_THREAD_ID)
    private String mMailThreadId;
    /**
     * Rows with no stored value read as NO_CATEGORIES. The value is stored by constant name, so
     * the names are part of the stored format.
     */
    @DatabaseField(columnName = COL_NAME_TRANSACTION_CATEGORY, dataType = DataType.ENUM_STRING,
            defaultValue = "NO_CATEGORIES")
    private MailItemTransactionCategory mTransactionCategory = MailItemTransactionCategory.NO_CATEGORIES;

    /** The search whose results brought this message, if any; not stored. */
    private transient MailboxSearch mAuthor;
    /** Where this object came from, for diagnostics only; not stored. */
    private transient String mMetaData;

    /**
     * Android uses this to rebuild single messages and arrays of them from a parcel. It delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<MailMessage> CREATOR = new Parcelable.Creator<MailMessage>() {
        public MailMessage createFromParcel(Parcel source) {
            return new MailMessage(source);
        }

        public MailMessage[] newArray(int size) {
            return new MailMessage[size];
        }
    };

    /**
     * No-argument constructor, needed by ORMLite to build objects from rows.
     */
    public MailMessage() {
    }

    MailMessage(Parcel in) {
        // readValue pairs with writeValue, which can also carry a null Integer. Every read below
        // must follow writeToParcel's order exactly, or later fields are read from the wrong
        // bytes.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mId = in.readString();
        mAccountName = in.readString();
        mFolderId = in.readLong();
        // Six flags, in the order of the array built in writeToParcel. Adding a flag means
        // changing both the size here and the array there.
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        mUnread = flags[0];
        mFlagged = flags[1];
        mReplied = flags[2];
        mForwarded = flags[3];
        mHasAttach = flags[4];
        mHasContent = flags[5];
        String priority = in.readString();
        // A null name is written for a null priority, so null is restored instead of being passed
        // to valueOf.
        mPriority = priority == null ? null : MailPriority.valueOf(priority);
        // Setters rather than field assignments, so the lower-cased search copies are rebuilt from
        // the parcelled text.
        setFrom(in.readString());
        setTo(in.readString());
        setSubject(in.readString());
        setSnippet(in.readString());
        long date = in.readLong();
        // Long.MIN_VALUE is written for a null date, so it reads back as null. A real date with
        // exactly that value would also come back as null.
        mDate = date == Long.MIN_VALUE ? null : new Date(date);
        mSendDate = in.readLong();
        mLocalChangesBitmask = in.readInt();
        mMailThreadId = in.readString();
        String category = in.readString();
        mTransactionCategory = category == null ? null : MailItemTransactionCategory.valueOf(category);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mAuthor and mMetaData are not written, so a message read from a parcel has both null.
        dest.writeValue(mGeneratedId);
        dest.writeString(mId);
        dest.writeString(mAccountName);
        dest.writeLong(mFolderId);
        dest.writeBooleanArray(new boolean[]{mUnread, mFlagged, mReplied, mForwarded, mHasAttach, mHasContent});
        dest.writeString(mPriority == null ? null : mPriority.name());
        dest.writeString(mFrom);
        dest.writeString(mTo);
        dest.writeString(mSubject);
        dest.writeString(mSnippet);
        dest.writeLong(mDate == null ? Long.MIN_VALUE : mDate.getTime());
        dest.writeLong(mSendDate);
        dest.writeInt(mLocalChangesBitmask);
        dest.writeString(mMailThreadId);
        dest.writeString(mTransactionCategory == null ? null : mTransactionCategory.name());
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel needs special handling, so no content flags are reported.
        return 0;
    }

    /**
     * Appends the login, a slash and the fixed path to the base URI. For the login "a", the
     * result's path ends with account/a/mail_message.
     */
    public static Uri getContentUri(String login) {
        return Uri.withAppendedPath(CONTENT_URI, login + "/" + CONTENT_URI_PATH);
    }

    /**
     * Keeps the input order. An empty list gives an empty list, and a message without an id
     * contributes null.
     */
    public static List<String> extractIds(List<MailMessage> messages) {
        List<String> ids = new ArrayList<>(messages.size());
        for (MailMessage message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }

    /** Lower-cased copy kept for case-insensitive search in the database. */
    private static String toIndex(String value) {
        // Uses the device's default locale, so the same text can lower-case differently on devices
        // set to different locales. Null stays null.
        return value == null ? null : value.toLowerCase(Locale.getDefault());
    }

    @Override
    public Integer getGeneratedId() {
        return mGeneratedId;
    }

    @Override
    public void setGeneratedId(Integer generatedId) {
        mGeneratedId = generatedId;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getMailMessageId() {
        // For a message this is its own server id, the same value that getId returns.
        return mId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public boolean isFlagged() {
        return mFlagged;
    }

    public void setFlagged(boolean flagged) {
        mFlagged = flagged;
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

    @Override
    public boolean hasAttach() {
        return mHasAttach;
    }

    public void setHasAttaches(boolean hasAttach) {
        mHasAttach = hasAttach;
    }

    @Override
    public MailPriority getPriority() {
        return mPriority;
    }

    public void setPriority(MailPriority priority) {
        mPriority = priority;
    }

    @Override
    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
        mFromIndex = toIndex(from);
    }

    @Override
    public ParsedAddress getParsedFrom() {
        // Builds a new ParsedAddress from the raw header text on every call. Nothing is cached.
        return new ParsedAddress(mFrom);
    }

    @Override
    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
        mToIndex = toIndex(to);
    }

    @Override
    public ParsedAddress getParsedTo() {
        return new ParsedAddress(mTo);
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
        mSubjectIndex = toIndex(subject);
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
        mSnippetIndex = toIndex(snippet);
    }

    @Override
    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * When a scheduled message is to be sent, in milliseconds; 0 for a message sent at once.
     */
    @Override
    public long getSendDate() {
        return mSendDate;
    }

    public void setSendDate(long sendDate) {
        mSendDate = sendDate;
    }

    public boolean hasContent() {
        return mHasContent;
    }

    public void setHasContent(boolean hasContent) {
        mHasContent = hasContent;
    }

    /**
     * Bits of changes made here and not yet confirmed by the server.
     */
    public int getLocalChangesBitmask() {
        return mLocalChangesBitmask;
    }

    public void setLocalChangesBitmask(int localChangesBitmask) {
        mLocalChangesBitmask = localChangesBitmask;
    }

    public String getMailThreadId() {
        return mMailThreadId;
    }

    public void setMailThreadId(String mailThreadId) {
        mMailThreadId = mailThreadId;
    }

    @Override
    public MailItemTransactionCategory getTransactionCategory() {
        return mTransactionCategory;
    }

    public void setTransactionCategory(MailItemTransactionCategory transactionCategory) {
        mTransactionCategory = transactionCategory;
    }

    public MailboxSearch getAuthor() {
        return mAuthor;
    }

    public void setAuthor(MailboxSearch author) {
        mAuthor = author;
    }

    public MailboxSearch getMailboxSearch() {
        // Returns the same field as getAuthor.
        return mAuthor;
    }

    public void setMetaData(String metaData) {
        mMetaData = metaData;
    }

    @Override
    public void mapFrom(MailMessage from, MailMessage to) {
        // Copies every field onto an existing object, the transient ones included. Text fields go
        // through the setters, so the target's search copies follow the copied text.
        to.mGeneratedId = from.mGeneratedId;
        to.mId = from.mId;
        to.mAccountName = from.mAccountName;
        to.mFolderId = from.mFolderId;
        to.mUnread = from.mUnread;
        to.mFlagged = from.mFlagged;
        to.mReplied = from.mReplied;
        to.mForwarded = from.mForwarded;
        to.mHasAttach = from.mHasAttach;
        to.mPriority = from.mPriority;
        to.setFrom(from.mFrom);
        to.setTo(from.mTo);
        to.setSubject(from.mSubject);
        to.setSnippet(from.mSnippet);
        to.mDate = from.mDate;
        to.mSendDate = from.mSendDate;
        to.mHasContent = from.mHasContent;
        to.mLocalChangesBitmask = from.mLocalChangesBitmask;
        to.mMailThreadId = from.mMailThreadId;
        to.mTransactionCategory = from.mTransactionCategory;
        to.mAuthor = from.mAuthor;
        to.mMetaData = from.mMetaData;
    }

    /**
     * Newest first: a greater server id sorts before a smaller one; messages without an id go
     * last.
     */
    @Override
    public int compareTo(MailMessage another) {
        // A null id sorts after any real id, and two null ids compare equal. With this id null and
        // the other "7", the result is 1, which puts this message later.
        if (mId == null || another.mId == null) {
            return mId == null ? (another.mId == null ? 0 : 1) : -1;
        }
        // Reversed string comparison: ids compare by characters, not by number. For "9" against
        // "10", "10".compareTo("9") is negative, so "9" sorts first. Messages with equal ids in
        // different accounts compare as 0 even though equals treats them as different.
        return another.mId.compareTo(mId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Dates are compared by their millisecond values, and two null dates count as equal. The
        // lower-cased search copies are derived from the text, so they are left out.
        MailMessage that = (MailMessage) o;
        // The fields the server sends are compared, so a stored mail differs from its changed
        // download; local-only state (generated id, content presence, local changes) is left out.
        return TextUtils.equals(mId, that.mId) && TextUtils.equals(mAccountName, that.mAccountName)
                && mFolderId == that.mFolderId && mUnread == that.mUnread && mFlagged == that.mFlagged
                && mReplied == that.mReplied && mForwarded == that.mForwarded && mHasAttach == that.mHasAttach
                && mPriority == that.mPriority && TextUtils.equals(mFrom, that.mFrom) && TextUtils.equals(mTo, that.mTo)
                && TextUtils.equals(mSubject, that.mSubject) && TextUtils.equals(mSnippet, that.mSnippet)
                && (mDate == null ? that.mDate == null : that.mDate != null && mDate.getTime() == that.mDate.getTime())
                && mSendDate == that.mSendDate && TextUtils.equals(mMailThreadId, that.mMailThreadId)
                && mTransactionCategory == that.mTransactionCategory;
    }

    @Override
    public int hashCode() {
        // Uses only id and account, which equals also compares, so equal messages always share a
        // hash. Messages that differ only in flags or text get the same hash.
        int result = mId != null ? mId.hashCode() : 0;
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Leaves out subject and addresses. The meta part shows whatever note setMetaData last
        // set.
        return "MailMessage{id=" + mId + ", generatedId=" + mGeneratedId + ", account=" + mAccountName
                + ", folder=" + mFolderId + ", changes=" + mLocalChangesBitmask + ", meta=" + mMetaData + '}';
    }
}
