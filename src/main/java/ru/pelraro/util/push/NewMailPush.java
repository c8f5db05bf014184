/*
 * An ORMLite-mapped row of the notification table, one per profile and message. message_id and
 * profile_id form a unique pair, and equals and hashCode use exactly that pair, so a push equals
 * its stored row whatever its other fields hold. The database generates _id on insert. The other
 * columns hold what the notification shows, filled in through the setters before the push is
 * stored.
 */
package ru.pelraro.util.push;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.pelraro.mailbox.content.MailItemTransactionCategory;

/**
 * A push about a new mail; it is kept in the "notification" table while its notification shows.
 */
@DatabaseTable(tableName = "notification")
public class NewMailPush extends PushMessage {

    /**
     * Generated by the database on create, so a new push can leave it at 0.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int mId;
    @DatabaseField(columnName = "subject")
    private String mSubject;
    @DatabaseField(columnName = "snippet")
    private String mSnippet;
    @DatabaseField(columnName = "sender")
    private String mSender;
    /**
     * Forms the unique pair with profile_id, so the table holds at most one row per message of a
     * profile.
     */
    @DatabaseField(columnName = "message_id", uniqueCombo = true)
    private String mMessageId;
    /**
     * NotificationHandler orders by this column, newest first, to choose the latest push.
     */
    @DatabaseField(columnName = "time")
    private long mTimestamp;
    /**
     * Compared with folder filter ids to decide whether the push is stored and shown.
     */
    @DatabaseField(columnName = "folder_id")
    private long mFolderId;
    @DatabaseField(columnName = "has_attachments")
    private boolean mHasAttachments;
    @DatabaseField(columnName = "counter")
    private int mCounter;
    @DatabaseField(columnName = "counter_account")
    private int mCounterAccount;
    @DatabaseField(columnName = "important")
    private boolean mImportant;
    @DatabaseField(columnName = "profile_id", uniqueCombo = true)
    private String mProfileId;
    @DatabaseField(columnName = "thread_id")
    private String mThreadId;
    @DatabaseField(columnName = "thread_has_multiple_messages")
    private boolean mThreadHasMultipleMessages;
    /**
     * Stored as the enum constant's name. NO_CATEGORIES is both the field's initial value and the
     * column default, so a row inserted without the column reads back as NO_CATEGORIES.
     */
    @DatabaseField(columnName = "transaction_category", dataType = DataType.ENUM_STRING, defaultValue = "NO_CATEGORIES")
    private MailItemTransactionCategory mMailCategory = MailItemTransactionCategory.NO_CATEGORIES;

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderId(long folderId) {
        mFolderId = folderId;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public boolean hasAttachments() {
        return mHasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        mHasAttachments = hasAttachments;
    }

    public String getThreadId() {
        return mThreadId;
    }

    public void setThreadId(String threadId) {
        mThreadId = threadId;
    }

    public MailItemTransactionCategory getMailCategory() {
        return mMailCategory;
    }

    public void setMailCategory(MailItemTransactionCategory mailCategory) {
        mMailCategory = mailCategory;
    }

    /**
     * Two pushes are the same when they are about the same message of the same profile.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NewMailPush that = (NewMailPush) o;
        // Null-safe on both ids, so two pushes with null message ids and the same profile are
        // equal.
        return (mMessageId != null ? mMessageId.equals(that.mMessageId) : that.mMessageId == null)
                && (mProfileId != null ? mProfileId.equals(that.mProfileId) : that.mProfileId == null);
    }

    @Override
    public int hashCode() {
        // For example, a message id hash of 5 and a profile hash of 2 give 31*5+2 = 157. A null id
        // counts as 0, which stays consistent with equals.
        int result = mMessageId != null ? mMessageId.hashCode() : 0;
        return 31 * result + (mProfileId != null ? mProfileId.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints only the ids and the folder, so log lines built from it carry no sender, subject
        // or snippet.
        return "NewMailPush{profile=" + mProfileId + ", message=" + mMessageId + ", folder=" + mFolderId + '}';
    }
}
