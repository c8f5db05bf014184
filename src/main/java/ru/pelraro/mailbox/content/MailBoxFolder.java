/*
 * Represents one mail folder of one account as an ORMLite row in table "folder", and also carries
 * it as a Parcelable, a Java Serializable and a hand-written DataOutputStream record. Instances
 * come from server JSON (a positional array or a keyed object), from a Parcel, from a stream via
 * deserialize, or empty for the database layer. map then merges a fresh copy into an existing
 * instance. The last-modified stamps start at 1 and the server fields at 0 or an empty string, and
 * map treats exactly those values as "not set". Static helpers turn reserved folder ids into
 * localized names, statistics tags and a threading flag, and compareTo sorts folders by index.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.my.mail.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.pelraro.util.JsonUtils;
import ru.pelraro.utils.StringUtil;

/**
 * Both the account column and the _ID column are marked uniqueCombo, so the table holds one row
 * per pair of account name and folder id; the generated _id column is a separate row key.
 */
@DatabaseTable(tableName = MailBoxFolder.TABLE_NAME)
public class MailBoxFolder extends ContextualMailBoxFolder implements Parcelable, BaseColumns, Serializable,
        Comparable<MailBoxFolder>, Identifier<Long>, MailBoxFolderEntry, RawId<Integer> {
    public final static String TABLE_NAME = "folder";
    public final static String COL_NAME_ACCESS_TYPE = "access_type";
    public final static String COL_NAME_NAME = "name";
    public final static String COL_NAME_FULL_NAME = "full_name";
    public final static String COL_NAME_UNREAD_COUNT = "unread_count";
    public final static String COL_NAME_MSG_COUNT = "msg_count";
    public final static String COL_NAME_UNREAD_THREADS_COUNT = "unread_threads_count";
    public final static String COL_NAME_THREADS_COUNT = "threads_count";
    public final static String COL_NAME_HAS_SUB_FOLDERS = "has_sub_folders";
    public final static String COL_NAME_PARENT_ID = "parent_id";
    public final static String COL_NAME_INDEX = "index";
    public final static String COL_NAME_META_THREAD = "metathread";
    public final static String COL_NAME_LOCAL_MOVE_TIME = "move_time";
    public final static String COL_NAME_LOCAL_MARK_TIME = "mark_time";
    public final static String COL_NAME_SERVER_LAST_MODIFIED = "server_last_modified";
    public final static String COL_NAME_SERVER_LAST_MESSAGE_ID = "server_last_message_id";
    public final static String COL_NAME_THREADS_LAST_MODIFIED = "threads_last_modified";
    public final static String COL_NAME_MESSAGES_LAST_MODIFIED = "messages_last_modified";
    public final static String COL_NAME_ACCOUNT = "account";
    public final static String COL_NAME_ORDER = "order_n";
    private static final String COL_NAME_LAST_MESSAGE_ID = "last_message_id";
    public static final int ACCESS_TYPE_LOCK = 1;
    public static final int ACCESS_TYPE_ORDINARY = 0;
    private static final long serialVersionUID = -5688875723383147126L;
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.my.mailbox.content.folder";
    public static final String CONTENT_URI_PATH = "folder";
    public static final Uri CONTENT_URI = Uri.parse("content://com.my.mailbox.content/account");
    public static final String ACCOUNT_INDEX = "mailbox_folder_account_index";
    private static final String COL_NAME_SYSTEM = "system";
    /**
     * 0 - inbox folder
     */
    public static final long FOLDER_ID_INBOX = 0;
    //Reserved default folder id`s
    public static final long FOLDER_ID_SENT = 500000;
    /**
     * Derived reserved ids: drafts 500001, trash 500002, archive 500009, socials 500011, discounts
     * 500012, mailings 500013, outbox 500014; no constant in this class takes 500003 to 500008 or
     * 500010.
     */
    public static final long FOLDER_ID_DRAFTS = FOLDER_ID_SENT + 1;
    public static final long FOLDER_ID_TRASH = FOLDER_ID_DRAFTS + 1;
    public static final long FOLDER_ID_ARCHIVE = FOLDER_ID_TRASH + 7;
    public static final long FOLDER_ID_SOCIALS = FOLDER_ID_ARCHIVE + 2;
    public static final long FOLDER_ID_DISCOUNTS = FOLDER_ID_SOCIALS + 1;
    public static final long FOLDER_ID_MAILINGS = FOLDER_ID_DISCOUNTS + 1;
    public static final long FOLDER_ID_OUTBOX = FOLDER_ID_MAILINGS + 1;
    /**
     * FOLDER_NULL and the three virtual ids below are negative (-1, -2, -3, -4), so they stay
     * distinct from inbox 0, spam 950 and the 500000-range ids.
     */
    public static final long FOLDER_NULL = -1;
    public static final long FOLDER_ID_SPAM = 950;
    public static final long FOLDER_ID_ALL_UNREAD = -2;
    public static final long FOLDER_ID_ALL_FLAGGED = -3;
    public static final long FOLDER_ID_ALL_WITH_ATTACHMENTS = -4;

    /**
     * Delegates to the Parcel constructor, which reads fields in the exact order writeToParcel
     * writes them.
     */
    public static final Parcelable.Creator<MailBoxFolder> CREATOR = new Parcelable.Creator<MailBoxFolder>() {
        public MailBoxFolder createFromParcel(Parcel in) {
            return new MailBoxFolder(in);
        }

        public MailBoxFolder[] newArray(int size) {
            return new MailBoxFolder[size];
        }
    };
    public static final String FOLDER_NAME_INCOMING = "Входящие";
    /**
     * Database-generated row key exposed through getGeneratedId; it is not mId, the folder id used
     * by getId, equals and the static helpers.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    int _id;
    @DatabaseField(columnName = COL_NAME_SYSTEM)
    private boolean mIsSystem;
    @DatabaseField(columnName = COL_NAME_META_THREAD)
    private boolean mIsMetaThread;
    @DatabaseField(columnName = COL_NAME_UNREAD_COUNT)
    private int mUnreadMessagesCount;
    @DatabaseField(columnName = COL_NAME_MSG_COUNT)
    private int mMessagesCount;
    @DatabaseField(columnName = COL_NAME_THREADS_COUNT)
    private int mThreadsCount;
    @DatabaseField(columnName = COL_NAME_UNREAD_THREADS_COUNT)
    private int mUnreadThreadsCount;
    @DatabaseField(columnName = COL_NAME_LOCAL_MOVE_TIME)
    private long mLocalMoveTime;
    @DatabaseField(columnName = COL_NAME_LOCAL_MARK_TIME)
    private long mLocalMarkTime;
    @DatabaseField(columnName = COL_NAME_SERVER_LAST_MODIFIED)
    private long mServerLastModified;
    @DatabaseField(columnName = COL_NAME_SERVER_LAST_MESSAGE_ID)
    private String mServerLastMessageId;
    @DatabaseField(columnName = COL_NAME_THREADS_LAST_MODIFIED)
    private long mThreadsLastModified;
    @DatabaseField(columnName = COL_NAME_MESSAGES_LAST_MODIFIED)
    private long mMessagesLastModified;
    /**
     * Indexed under ACCOUNT_INDEX and paired with the _ID column in the unique combo, so the same
     * folder id may exist once per account.
     */
    @DatabaseField(columnName = COL_NAME_ACCOUNT, indexName = ACCOUNT_INDEX, uniqueCombo = true)
    private String mAccountName;
    @DatabaseField(columnName = COL_NAME_ORDER)
    private int mOrderNumber;
    @DatabaseField(columnName = COL_NAME_NAME)
    private String mName;
    @DatabaseField(columnName = COL_NAME_FULL_NAME)
    private String mFullName;
    /**
     * Public and copied directly by map; 0 is ordinary and 1 is lock, and isAccessRestricted
     * treats any non-zero value as restricted.
     */
    @DatabaseField(columnName = COL_NAME_ACCESS_TYPE)
    public int mAccessType;
    /**
     * Stored in column has_sub_folders, returned by both isSubFolder and hasParent, and set from
     * JSON only when the source value is exactly 1.
     */
    @DatabaseField(columnName = COL_NAME_HAS_SUB_FOLDERS)
    private boolean mIsSubfolder;
    @DatabaseField(columnName = COL_NAME_PARENT_ID)
    private long mParentId;
    /**
     * The only key compareTo uses; equals compares it, hashCode leaves it out.
     */
    @DatabaseField(columnName = COL_NAME_INDEX)
    private int index;

    //This property not stored in default table
    private long mCollector;

    @DatabaseField(columnName = COL_NAME_LAST_MESSAGE_ID)
    private String mLastMessageId;
    /**
     * Server-side folder id stored in the BaseColumns._ID column; the reserved FOLDER_ID_* values
     * are compared against it.
     */
    @DatabaseField(columnName = BaseColumns._ID, uniqueCombo = true)
    private long mId;

    /**
     * No-argument form that ORMLite uses to create rows before filling fields. Last-modified
     * stamps start at the marker 1 that map skips. The unread count starts at Integer.MAX_VALUE
     * and stays there until a real count is set, while the other counts stay 0.
     */
    public MailBoxFolder() {
        mMessagesLastModified = 1;
        mThreadsLastModified = 1;
        mLocalMarkTime = 0;
        mLocalMoveTime = 0;
        mServerLastModified = 0;
        mServerLastMessageId = "";
        mUnreadMessagesCount = Integer.MAX_VALUE;
    }

    /**
     * Builds a folder with zero counts, ordinary access and no parent link; account name, full
     * name, index and _id keep Java defaults (null or 0).
     */
    public MailBoxFolder(String name, long id) {
        mMessagesLastModified = 1;
        mThreadsLastModified = 1;
        mLocalMarkTime = 0;
        mLocalMoveTime = 0;
        mServerLastModified = 0;
        mServerLastMessageId = "";
        this.mId = id;
        this.mName = name;
        this.mUnreadMessagesCount = 0;
        this.mMessagesCount = 0;
        this.mAccessType = 0;
        this.mParentId = 0;
        this.mIsSubfolder = false;
        this.mCollector = 0;
        this.mLastMessageId = null;
    }

    /**
     * Reads a positional server array: 0 id (default inbox 0), 1 name (default "unknown"), 2
     * unread, 3 total, 4 access type, 6 subfolder flag, 7 parent id. For example
     * [950,"Spam",3,40,0,0,0,0] gives id 950, 3 unread of 40, ordinary access and not a subfolder.
     */
    public MailBoxFolder(JSONArray obj) {
        mMessagesLastModified = 1;
        mThreadsLastModified = 1;
        mLocalMarkTime = 0;
        mLocalMoveTime = 0;
        mServerLastModified = 0;
        mServerLastMessageId = "";
        // The id is read as an int and widened to long, so this path only carries ids within int
        // range; every reserved id, up to 500014, fits.
        mId = JsonUtils.optInt(obj, 0, (int) FOLDER_ID_INBOX);
        mName = JsonUtils.optString(obj, 1, "unknown");

        // The name is URL-decoded here, unlike the keyed constructor; the null check keeps
        // decodeUrl from receiving null.
        if (mName != null) {
            mName = StringUtil.decodeUrl(mName);
        }

        mUnreadMessagesCount = JsonUtils.optInt(obj, 2, 0);
        mMessagesCount = JsonUtils.optInt(obj, 3, 0);
        mAccessType = JsonUtils.optInt(obj, 4, 0);
        mParentId = JsonUtils.optInt(obj, 7, 0);
        // Only the exact value 1 marks a subfolder; 0, 2 or a missing entry give false.
        mIsSubfolder = (JsonUtils.optInt(obj, 6, 0) == 1);
    }

    /**
     * Keyed variant of the array constructor. Here the name is not passed through
     * StringUtil.decodeUrl.
     */
    @SuppressWarnings("unused")
    public MailBoxFolder(JSONObject obj) {
        mMessagesLastModified = 1;
        mThreadsLastModified = 1;
        mLocalMarkTime = 0;
        mLocalMoveTime = 0;
        mServerLastModified = 0;
        mServerLastMessageId = "";
        mId = JsonUtils.optInt(obj, "Id", (int) FOLDER_ID_INBOX);
        mName = JsonUtils.optString(obj, "Name", "unknown");
        mUnreadMessagesCount = JsonUtils.optInt(obj, "Unread", 0);
        mMessagesCount = JsonUtils.optInt(obj, "Messages", 0);
        // The "Secure" key feeds the access type, and "IsSubfolder" below follows the same exact-1
        // rule as the array form.
        mAccessType = JsonUtils.optInt(obj, "Secure", 0);
        mParentId = JsonUtils.optInt(obj, "ParentId", 0);
        mIsSubfolder = (JsonUtils.optInt(obj, "IsSubfolder", 0) == 1);
    }

    /**
     * Field order must mirror writeToParcel exactly; adding, removing or reordering a field means
     * changing both. The defaults assigned first are all overwritten by the reads that follow.
     */
    MailBoxFolder(Parcel in) {
        mMessagesLastModified = 1;
        mThreadsLastModified = 1;
        mLocalMarkTime = 0;
        mLocalMoveTime = 0;
        mServerLastModified = 0;
        mServerLastMessageId = "";
        _id = in.readInt();
        mId = in.readLong();
        mAccountName = in.readString();
        mOrderNumber = in.readInt();
        mName = in.readString();
        mFullName = in.readString();
        mUnreadMessagesCount = in.readInt();
        mMessagesCount = in.readInt();
        mUnreadThreadsCount = in.readInt();
        mThreadsCount = in.readInt();
        mAccessType = in.readInt();
        mIsSubfolder = (in.readByte() != 0);
        mParentId = in.readLong();
        index = in.readInt();
        mCollector = in.readLong();
        mLastMessageId = in.readString();
        mMessagesLastModified = in.readLong();
        mThreadsLastModified = in.readLong();
        mIsSystem = in.readByte() != 0;
        mIsMetaThread = in.readByte() != 0;
        mLocalMoveTime = in.readLong();
        mLocalMarkTime = in.readLong();
        mServerLastModified = in.readLong();
        mServerLastMessageId = in.readString();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Long getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Answers with the stored subfolder flag rather than testing mParentId, so a folder flagged 1
     * with parent id 0 still reports a parent.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    @Override
    public boolean hasParent() {
        return isSubFolder();
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }

    @Override
    public int getMessagesCount() {
        return mMessagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        mMessagesCount = messagesCount;
    }

    public int getThreadsCount() {
        return mThreadsCount;
    }

    public void setThreadsCount(int threadsCount) {
        mThreadsCount = threadsCount;
    }

    public int getUnreadThreadsCount() {
        return mUnreadThreadsCount;
    }

    public void setUnreadThreadsCount(int unreadThreadsCount) {
        mUnreadThreadsCount = unreadThreadsCount;
    }

    public int getAccessType() {
        return mAccessType;
    }

    public void setAccessType(int accessType) {
        mAccessType = accessType;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    /**
     * Same effect as setUnreadMessagesCount.
     */
    public void setUnreadCount(int count) {
        mUnreadMessagesCount = count;
    }

    /**
     * The collector id has no column mapping, yet it travels through the Parcel form, equals,
     * hashCode, toString and map.
     */
    public void setCollectorId(long collector) {
        mCollector = collector;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setThreadsLastModified(long lastModified) {
        mThreadsLastModified = lastModified;
    }

    public void setMessagesLastModified(long lastModified) {
        mMessagesLastModified = lastModified;
    }

    public long getThreadsLastModified() {
        return mThreadsLastModified;
    }

    public long getMessagesLastModified() {
        return mMessagesLastModified;
    }

    /**
     * Puts both stamps back to the marker 1; map skips that value when copying from this instance,
     * so a reset source never overwrites a target's stamps.
     */
    public void resetLastModified() {
        setMessagesLastModified(1);
        setThreadsLastModified(1);
    }

    public long getLocalMarkTime() {
        return mLocalMarkTime;
    }

    public void setLocalMarkTime(long localMarkTime) {
        mLocalMarkTime = localMarkTime;
    }

    public long getLocalMoveTime() {
        return mLocalMoveTime;
    }

    public void setLocalMoveTime(long localMoveTime) {
        mLocalMoveTime = localMoveTime;
    }

    public void setServerLastModified(long serverLastModified) {
        mServerLastModified = serverLastModified;
    }

    public long getServerLastModified() {
        return mServerLastModified;
    }

    /**
     * Must not be null: serialize writes it with writeUTF, which throws NullPointerException on
     * null, and map tests it with TextUtils.isEmpty.
     */
    public void setServerLastMessageId(@NonNull String serverLastMessageId) {
        mServerLastMessageId = serverLastMessageId;
    }

    public String getServerLastMessageId() {
        return mServerLastMessageId;
    }

    /**
     * Compact stream form with id, name, counts, access, parent link, flags and server and local
     * times. It omits _id, account, full name, order, index, collector, last message id and both
     * last-modified stamps. A null name is written as "", so a round trip returns "" instead of
     * null. deserialize must read in this same order.
     */
    public void serialize(DataOutputStream output) throws IOException {
        output.writeLong(mId);
        output.writeUTF(mName != null ? mName : "");
        output.writeInt(mUnreadMessagesCount);
        output.writeInt(mMessagesCount);
        output.writeInt(mUnreadThreadsCount);
        output.writeInt(mThreadsCount);
        output.writeInt(mAccessType);
        output.writeBoolean(mIsSubfolder);
        output.writeLong(mParentId);
        output.writeBoolean(mIsSystem);
        output.writeBoolean(mIsMetaThread);
        output.writeLong(mLocalMoveTime);
        output.writeLong(mLocalMarkTime);
        output.writeLong(mServerLastModified);
        output.writeUTF(mServerLastMessageId);
    }

    /**
     * Overwrites only the fields serialize writes, in the same order; every other field keeps
     * whatever this instance already held.
     */
    public void deserialize(DataInputStream input) throws IOException {
        mId = input.readLong();
        mName = input.readUTF();
        mUnreadMessagesCount = input.readInt();
        mMessagesCount = input.readInt();
        mUnreadThreadsCount = input.readInt();
        mThreadsCount = input.readInt();
        mAccessType = input.readInt();
        mIsSubfolder = input.readBoolean();
        mParentId = input.readLong();
        mIsSystem = input.readBoolean();
        mIsMetaThread = input.readBoolean();
        mLocalMoveTime = input.readLong();
        mLocalMarkTime = input.readLong();
        mServerLastModified = input.readLong();
        mServerLastMessageId = input.readUTF();
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal. It compares ids,
     * account, names, counts, access, parent link, flags, collector, index and the last-modified
     * stamps. It ignores _id, order number, last message id, local move and mark times and the
     * server fields, so two folders differing only in server last-modified are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MailBoxFolder that = (MailBoxFolder) o;

        return mAccessType == that.mAccessType && mCollector == that.mCollector && mId == that.mId
                && mIsSubfolder == that.mIsSubfolder && mMessagesCount == that.mMessagesCount
                && mParentId == that.mParentId && mThreadsCount == that.mThreadsCount
                && mUnreadMessagesCount == that.mUnreadMessagesCount &&
                mUnreadThreadsCount == that.mUnreadThreadsCount &&
                !(mAccountName != null ? !mAccountName.equals(that.mAccountName) : that.mAccountName != null) &&
                !(mName != null ? !mName.equals(that.mName) : that.mName != null) &&
                !(mFullName != null ? !mFullName.equals(that.mFullName) : that.mFullName != null) &&
                mMessagesLastModified == that.mMessagesLastModified &&
                mThreadsLastModified == that.mThreadsLastModified &&
                index == that.index &&
                mIsSystem == that.mIsSystem &&
                mIsMetaThread == that.mIsMetaThread;

    }

    /**
     * Uses a subset of the fields equals compares, so equal folders always hash alike; index and
     * the last-modified stamps are left out. Each long is folded to an int with x ^ (x >>> 32).
     */
    @Override
    public int hashCode() {
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mFullName != null ? mFullName.hashCode() : 0);
        result = 31 * result + mUnreadMessagesCount;
        result = 31 * result + mMessagesCount;
        result = 31 * result + mUnreadThreadsCount;
        result = 31 * result + mThreadsCount;
        result = 31 * result + mAccessType;
        result = 31 * result + (mIsSubfolder ? 1 : 0);
        result = 31 * result + (int) (mParentId ^ (mParentId >>> 32));
        result = 31 * result + (int) (mCollector ^ (mCollector >>> 32));
        result = 31 * result + (mIsSystem ? 1 : 0);
        result = 31 * result + (mIsMetaThread ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "folder [ " +
                "name = " + mName + ", " +
                "id = " + mId + ", " +
                "index " + index + ", " +
                "account = " + mAccountName +
                " collector =" + mCollector +
                "]";
    }

    @Override
    public void setId(Long id) {
        mId = id;
    }

    /**
     * Orders by index alone: index 3 against 5 gives -1, 5 against 3 gives 1, and equal indexes
     * give 0 whatever the ids.
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public int compareTo(MailBoxFolder comparedObject) {
        int compared = 0;
        if (index > comparedObject.index) {
            compared = 1;
        } else if (comparedObject.index > index) {
            compared = -1;
        }
        return compared;
    }

    @Override
    public Integer getGeneratedId() {
        return _id;
    }

    @Override
    public void setGeneratedId(Integer id) {
        _id = id;
    }

    public long getCollectorId() {
        return mCollector;
    }

    /**
     * Any access type other than ACCESS_TYPE_ORDINARY (0) counts, so 1 and any other non-zero
     * value give true.
     */
    @Override
    public boolean isAccessRestricted() {
        return mAccessType != ACCESS_TYPE_ORDINARY;
    }

    public void setIsSystem(boolean system) {
        this.mIsSystem = system;
    }

    public boolean isSystem() {
        return mIsSystem;
    }

    public void setIsMetaThread(boolean isMetaThread) {
        mIsMetaThread = isMetaThread;
    }

    public boolean isMetaThread() {
        return mIsMetaThread;
    }

    /**
     * False only for drafts, trash, spam, outbox and archive. For example 500002 gives false,
     * while inbox 0, socials 500011 and the virtual -2 give true.
     */
    public static boolean isThreadEnabled(long folderId) {
        return folderId != FOLDER_ID_DRAFTS && folderId != FOLDER_ID_TRASH
                && folderId != FOLDER_ID_SPAM && folderId != MailBoxFolder.FOLDER_ID_OUTBOX &&
                folderId != MailBoxFolder.FOLDER_ID_ARCHIVE;
    }

    public boolean isSubFolder() {
        return mIsSubfolder;
    }

    public void setSubFolder(boolean isSubfolder) {
        mIsSubfolder = isSubfolder;
    }

    /**
     * Tests run in a fixed order and the first match returns its localized string resource; an id
     * matching none, such as an ordinary user folder, gets null, so callers need their own
     * fallback.
     */
    public static String getName(Context context, long id) {
        if (isIncoming(id)) {
            return context.getString(R.string.inbox_folder);
        }
        if (isSpam(id)) {
            return context.getString(R.string.spam_folder);
        }
        if (isSent(id)) {
            return context.getString(R.string.sent_folder);
        }
        if (isDraft(id)) {
            return context.getString(R.string.drafts_folder);
        }
        if (isTrash(id)) {
            return context.getString(R.string.trash_folder);
        }
        if (isAllMail(id)) {
            return context.getString(R.string.all_mail_folder);
        }
        if (isSocials(id)) {
            return context.getString(R.string.social_meta_thread_folder);
        }
        if (isDiscounts(id)) {
            return context.getString(R.string.discounts_meta_thread_folder);
        }
        if (isMailings(id)) {
            return context.getString(R.string.newsletters_meta_thread_folder);
        }
        if (isVirtualUnread(id)) {
            return context.getString(R.string.unread_folder);
        }
        if (isVirtualFlagged(id)) {
            return context.getString(R.string.flagged_folder);
        }
        if (isVirtualWithAttachments(id)) {
            return context.getString(R.string.with_attachments_folder);
        }
        return null;
    }

    /**
     * Checks fewer cases than getName: socials, discounts and mailings have no test here, so they
     * fall through to "custom", as user folders do.
     */
    public static String getStatisticName(long id) {
        if (isIncoming(id)) {
            return "inbox";
        }
        if (isSpam(id)) {
            return "spam";
        }
        if (isSent(id)) {
            return "sent";
        }
        if (isDraft(id)) {
            return "drafts";
        }
        if (isTrash(id)) {
            return "trash";
        }
        if (isAllMail(id)) {
            return "allmail";
        }
        if (isVirtualUnread(id)) {
            return "unread";
        }
        if (isVirtualFlagged(id)) {
            return "flagged";
        }
        if (isVirtualWithAttachments(id)) {
            return "withattachments";
        }
        return "custom";
    }

    public void setLastMessageId(String lastMessageId) {
        mLastMessageId = lastMessageId;
    }

    public String getLastMessageId() {
        return mLastMessageId;
    }

    public int getOrderNumber() {
        return mOrderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        mOrderNumber = orderNumber;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        mUnreadMessagesCount = unreadMessagesCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor; booleans go out as single bytes 1 or 0, and
     * the strings are written with writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeLong(mId);
        dest.writeString(mAccountName);
        dest.writeInt(mOrderNumber);
        dest.writeString(mName);
        dest.writeString(mFullName);
        dest.writeInt(mUnreadMessagesCount);
        dest.writeInt(mMessagesCount);
        dest.writeInt(mUnreadThreadsCount);
        dest.writeInt(mThreadsCount);
        dest.writeInt(mAccessType);
        dest.writeByte((byte) (mIsSubfolder ? 1 : 0));
        dest.writeLong(mParentId);
        dest.writeInt(index);
        dest.writeLong(mCollector);
        dest.writeString(mLastMessageId);
        dest.writeLong(mMessagesLastModified);
        dest.writeLong(mThreadsLastModified);
        dest.writeByte((byte) (mIsSystem ? 1 : 0));
        dest.writeByte((byte) (mIsMetaThread ? 1 : 0));
        dest.writeLong(mLocalMoveTime);
        dest.writeLong(mLocalMarkTime);
        dest.writeLong(mServerLastModified);
        dest.writeString(mServerLastMessageId);
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getFullName() {
        return mFullName;
    }

    /**
     * Copies identity, names, counts, access, parent link, index, collector and flags from one
     * folder into another. It never copies _id, mLastMessageId or the local move and mark times.
     * The stamps and server fields below are copied only when the source holds a real value.
     */
    public static void map(MailBoxFolder from, MailBoxFolder to) {
        to.setId(from.getId());
        to.setAccountName(from.getAccountName());
        to.setOrderNumber(from.getOrderNumber());
        to.setName(from.getName());
        to.setFullName(from.getFullName());
        to.setUnreadMessagesCount(from.getUnreadMessagesCount());
        to.setMessagesCount(from.getMessagesCount());
        to.setUnreadThreadsCount(from.getUnreadThreadsCount());
        to.setThreadsCount(from.getThreadsCount());
        to.mAccessType = from.mAccessType;
        to.setSubFolder(from.isSubFolder());
        to.setParentId(from.getParentId());
        to.setIndex(from.getIndex());
        to.setCollectorId(from.getCollectorId());
        // A source still at marker 1 leaves the target's stamp alone: from 1 and to 1700 keeps
        // 1700, while from 1800 sets 1800. The threads stamp follows the same rule.
        if (from.getMessagesLastModified() != 1) {
            to.setMessagesLastModified(from.getMessagesLastModified());
        }
        if (from.getThreadsLastModified() != 1) {
            to.setThreadsLastModified(from.getThreadsLastModified());
        }
        to.setIsSystem(from.isSystem());
        to.setIsMetaThread(from.isMetaThread());
        // Server last-modified 0 and an empty or null server message id count as unset, so the
        // target keeps its own values.
        if (from.getServerLastModified() != 0) {
            to.setServerLastModified(from.getServerLastModified());
        }
        if (!TextUtils.isEmpty(from.getServerLastMessageId())) {
            to.setServerLastMessageId(from.getServerLastMessageId());
        }
    }
}
