/*
 * ORMLite-mapped row of the meta_threads table holding a folder id and name, category, counters,
 * date, priority, recent sender domains, and the last message ids known on the server and local
 * sides. Fields are set through plain setters and persisted under the COL_NAME_* column names. The
 * domain list is kept as one JSON string column. The database row key lives in mId, reached
 * through the RawId methods, while the Identifier id is the folder id. Threads sort by descending
 * last message id through compareTo, which relies on getLastMessageId choosing the larger of the
 * two stored ids.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.JsonUtils;

@DatabaseTable(tableName = MetaThread.TABLE_NAME)
public class MetaThread implements Serializable, Comparable<MetaThread>, Identifier<Long>, RawId<Integer> {

    public static final String COL_NAME_PRIORITY = "priority";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_FOLDER_ID = "folder_id";
    public static final String COL_NAME_FOLDER_NAME = "folder_name";
    public static final String COL_NAME_LAST_DOMAINS = "last_domains";
    public static final String COL_NAME_NEW_EMAILS_COUNT = "new_emails_count";
    public static final String COL_NAME_DATE = "date";
    public static final String COL_NAME_CATEGORY = "category";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_UNREAD_COUNT = "unread_count";
    public static final String COL_NAME_SERVER_LAST_MESSAGE_ID = "server_last_message_id";
    public static final String COL_NAME_LOCAL_LAST_MESSAGE_ID = "local_last_message_id";
    public static final String COL_NAME_MESSAGES_COUNT = "messages_count";
    public static final String TABLE_NAME = "meta_threads";
    /**
     * Android cursor MIME types: the first is for one row of this table, the second for a set of
     * rows.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads";
    public static final int ALREADY_MOVED_VALUE = -1;
    private static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    private static final String CONTENT_URI_PATH = "meta_threads";
    private static final long serialVersionUID = 1116083797217250519L;

    /**
     * Uri.withAppendedPath takes an already-encoded path, so the login is inserted as given. The
     * slash splits the appended part into two segments: the login, then meta_threads.
     */
    public static Uri getContentUri(String login) {
        return Uri.withAppendedPath(CONTENT_URI, login + "/" + CONTENT_URI_PATH);
    }

    /**
     * Row key generated by the database; it is reached through get/setGeneratedId, not getId.
     */
    @DatabaseField(generatedId = true, columnName = COL_NAME_ID)
    private int mId;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_CATEGORY)
    private String mCategory = "";

    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_ID)
    private long mFolderId;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_FOLDER_NAME)
    private String mFolderName = "";

    /**
     * Stored as a JSON string. The default is the JSON form of an empty list, so a new instance
     * already satisfies the non-null column.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_LAST_DOMAINS)
    private String mLastDomains = JsonUtils.toJsonString(new ArrayList());

    @DatabaseField(canBeNull = false, columnName = COL_NAME_DATE)
    private long mDate;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_NEW_EMAILS_COUNT)
    private int mNewEmailsCount;

    /**
     * Like mAccount, this non-null column has no initializer, so a value must be set before the
     * row is written.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_PRIORITY)
    private MailPriority mPriority;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_SERVER_LAST_MESSAGE_ID)
    private String mServerLastMessageId = "";

    @DatabaseField(canBeNull = false, columnName = COL_NAME_LOCAL_LAST_MESSAGE_ID)
    private String mLocalLastMessageId = "";

    @DatabaseField(canBeNull = false, columnName = COL_NAME_UNREAD_COUNT)
    private long mUnreadCount;

    /**
     * The account column rejects null and has no default here, so it must be assigned before
     * saving.
     */
    @DatabaseField(canBeNull = false, columnName = COL_NAME_ACCOUNT)
    private String mAccount;

    @DatabaseField(canBeNull = false, columnName = COL_NAME_MESSAGES_COUNT)
    private int mMessagesCount;

    @Override
    public void setGeneratedId(Integer generatedId) {
        mId = generatedId;
    }

    @Override
    public Integer getGeneratedId() {
        return mId;
    }

    public void setCategory(@NonNull String category) {
        mCategory = category;
    }

    @NonNull
    public String getCategory() {
        return mCategory;
    }

    public void setFolderId(long folderId) {
        this.mFolderId = folderId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public void setFolderName(@NonNull String folderName) {
        mFolderName = folderName;
    }

    @NonNull
    public String getFolderName() {
        return mFolderName;
    }

    /**
     * Serializes the list into mLastDomains, so changing the list afterwards does not change what
     * is stored.
     */
    public void setLastDomains(@NonNull List<String> lastDomains) {
        this.mLastDomains = JsonUtils.toJsonString(lastDomains);
    }

    /**
     * Parses the stored JSON on every call. Edits to the returned list are not kept unless passed
     * back to setLastDomains.
     */
    @NonNull
    public List<String> getLastDomains() {
        return JsonUtils.parseStringList(mLastDomains);
    }

    public void setNewEmailsCount(int newEmailsCount) {
        this.mNewEmailsCount = newEmailsCount;
    }

    public int getNewEmailsCount() {
        return mNewEmailsCount;
    }

    public void setDate(long date) {
        this.mDate = date;
    }

    public long getDate() {
        return mDate;
    }

    public void setPriority(MailPriority priority) {
        this.mPriority = priority;
    }

    public MailPriority getPriority() {
        return mPriority;
    }

    public String getServerLastMessageId() {
        return mServerLastMessageId;
    }

    public void setServerLastMessageId(String serverLastMessageId) {
        this.mServerLastMessageId = serverLastMessageId;
    }

    public String getLocalLastMessageId() {
        return mLocalLastMessageId;
    }

    public void setLocalLastMessageId(String localLastMessageId) {
        this.mLocalLastMessageId = localLastMessageId;
    }

    /**
     * Picks the larger id by String.compareTo, which is lexicographic: server "9" against local
     * "10" yields "9" because '9' sorts after '1'. On a tie the local id is returned, so two
     * default empty ids give "".
     */
    public String getLastMessageId() {
        return mServerLastMessageId.compareTo(mLocalLastMessageId) > 0 ? mServerLastMessageId : mLocalLastMessageId;
    }

    /**
     * Only a count above zero marks the thread unread; zero and negative counts read as not
     * unread.
     */
    public boolean isUnread() {
        return mUnreadCount > 0;
    }

    public void setUnreadCount(long unreadCount) {
        this.mUnreadCount = unreadCount;
    }

    public long getUnreadCount() {
        return mUnreadCount;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    /**
     * The arguments are swapped relative to natural order, so sorting puts the thread with the
     * greatest last message id first.
     */
    @Override
    public int compareTo(@NonNull MetaThread another) {
        return another.getLastMessageId().compareTo(getLastMessageId());
    }

    /**
     * The Identifier id is the folder id, so setId overwrites mFolderId and both accessors share
     * that one field.
     */
    @Override
    public Long getId() {
        return mFolderId;
    }

    @Override
    public void setId(Long id) {
        this.mFolderId = id;
    }

    /**
     * Comparing by getClass means a subclass instance is never equal to a base one. The generated
     * row id mId is left out, so a saved thread and an unsaved copy holding the same data compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetaThread thread = (MetaThread) o;

        if (mFolderId != thread.mFolderId) return false;
        if (mNewEmailsCount != thread.mNewEmailsCount) return false;
        if (mMessagesCount != thread.mMessagesCount) return false;
        if (mDate != thread.mDate) return false;
        if (mUnreadCount != thread.mUnreadCount) return false;
        if (mAccount != null ? !mAccount.equals(thread.mAccount) : thread.mAccount != null)
            return false;
        if (mCategory != null ? !mCategory.equals(thread.mCategory) : thread.mCategory != null)
            return false;
        if (mFolderName != null ? !mFolderName.equals(thread.mFolderName) : thread.mFolderName != null)
            return false;
        if (mLastDomains != null ? !mLastDomains.equals(thread.mLastDomains) : thread.mLastDomains != null)
            return false;
        if (mPriority != thread.mPriority) return false;
        if (mServerLastMessageId != null ? !mServerLastMessageId.equals(thread.mServerLastMessageId) : thread.mServerLastMessageId != null)
            return false;
        return mLocalLastMessageId != null ? mLocalLastMessageId.equals(thread.mLocalLastMessageId) : thread.mLocalLastMessageId == null;

    }

    /**
     * Combines the same fields as equals, folding each long by XOR of its high and low halves, so
     * equal threads hash alike.
     */
    @Override
    public int hashCode() {
        int result = mAccount != null ? mAccount.hashCode() : 0;
        result = 31 * result + (mCategory != null ? mCategory.hashCode() : 0);
        result = 31 * result + (int) (mFolderId ^ (mFolderId >>> 32));
        result = 31 * result + (mFolderName != null ? mFolderName.hashCode() : 0);
        result = 31 * result + (mLastDomains != null ? mLastDomains.hashCode() : 0);
        result = 31 * result + mNewEmailsCount;
        result = 31 * result + mMessagesCount;
        result = 31 * result + (int) (mDate ^ (mDate >>> 32));
        result = 31 * result + (mPriority != null ? mPriority.hashCode() : 0);
        result = 31 * result + (mServerLastMessageId != null ? mServerLastMessageId.hashCode() : 0);
        result = 31 * result + (mLocalLastMessageId != null ? mLocalLastMessageId.hashCode() : 0);
        result = 31 * result + (int) (mUnreadCount ^ (mUnreadCount >>> 32));
        return result;
    }
}
