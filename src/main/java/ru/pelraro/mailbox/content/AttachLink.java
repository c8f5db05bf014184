/*
 * Maps a mail attachment that is reached through a link to a row of the mais_attachlinks table,
 * using ORMLite annotations, and ties it to its MailMessageContent through an indexed foreign key.
 * The same object can be passed between Android components as a Parcelable, optionally carrying
 * its parent message. It also reports its state through the attachment, status and prefetch
 * interfaces. Identity comes only from the download link, which getUri returns and equals and
 * hashCode compare. copy builds a detached duplicate for the cache, and updateAttachLink refreshes
 * the server-side fields from a newer link.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;

import ru.pelraro.mailbox.content.cache.Copyable;

@DatabaseTable(tableName = "mais_attachlinks")
public class AttachLink implements Parcelable, BaseColumns, AttachInformation, AttachStatus, PrefetchableAttach, RawId<Integer>, Copyable<AttachLink> {

    private static final long serialVersionUID = 5546992866852360768L;
    public static final String TABLE_NAME = "mais_attachlinks";
    /**
     * Index name used on the message-content foreign key column, so links can be looked up by
     * their message.
     */
    public static final String MESSAGE_ID_INDEX = "attach_link_message_id_index";

    public static final String COL_FILE_ID = "file_id";
    public static final String COL_CONTENT_TYPE = "content_type";
    public static final String COL_NAME = "name";
    public static final String COL_SIZE = "size";
    public static final String COL_NAME_MESSAGE_ID = "messageContent_id";
    public static final String COL_DOWNLOAD_LINK = "download_link";
    public static final String COL_STATIC_FILE = "static_file";
    public static final String COL_DUEDATE = "duedate";

    public static final Parcelable.Creator<AttachLink> CREATOR = new Parcelable.Creator<AttachLink>() {
        public AttachLink createFromParcel(Parcel source) {
            return new AttachLink(source);
        }

        public AttachLink[] newArray(int size) {
            return new AttachLink[size];
        }
    };

    /**
     * Not a database column; it travels only in the parcel. It decides whether writeToParcel also
     * writes the parent message and whether the parcel constructor reads one back.
     */
    private boolean mParcelParent = true;

    /**
     * The generated id stays null until ORMLite inserts the row.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mId;

    @DatabaseField(columnName = COL_FILE_ID)
    private Long mFileId;

    @DatabaseField(columnName = COL_NAME)
    private String mName;

    @DatabaseField(columnName = COL_CONTENT_TYPE)
    private String mContentType;

    @DatabaseField(columnName = COL_STATIC_FILE)
    private String mStaticFile;

    @DatabaseField(columnName = COL_SIZE)
    private Long mSize;

    @DatabaseField(columnName = COL_DUEDATE)
    private String mDueDate;

    @DatabaseField(columnName = COL_DOWNLOAD_LINK)
    private String mDownloadLink;

    /**
     * The prefetch path and both counters below are database columns, so their values are kept
     * once the DAO writes the object.
     */
    @DatabaseField(columnName = "path_to_prefetch")
    private String mPrefetchPath;

    @DatabaseField(columnName = "times_requested")
    private int mTimesRequested;

    @DatabaseField(columnName = "times_downloaded")
    private int mTimesDownloaded;

    /**
     * Foreign field: ORMLite stores only the parent's id in messageContent_id, indexed under
     * MESSAGE_ID_INDEX.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_ID, foreign = true, indexName = AttachLink.MESSAGE_ID_INDEX)
    private MailMessageContent mMessageContent;

    public AttachLink() {
    }

    /**
     * Content type, due date, prefetch path and parent are left unset and must be filled through
     * setters.
     */
    public AttachLink(Long fileId, String name, Long size, String staticFile, String downloadLink) {
        mFileId = fileId;
        mName = name;
        mSize = size;
        mStaticFile = staticFile;
        mDownloadLink = downloadLink;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: id, file id, name, content
     * type, static file, size, due date, link, prefetch path, flag, then both counters. readValue
     * is used for the boxed fields so that nulls survive.
     */
    AttachLink(Parcel in) {
        mId = (Integer) in.readValue(Integer.class.getClassLoader());
        mFileId = (Long) in.readValue(Long.class.getClassLoader());
        mName = in.readString();
        mContentType = in.readString();
        mStaticFile = in.readString();
        mSize = (Long) in.readValue(Long.class.getClassLoader());
        mDueDate = in.readString();
        mDownloadLink = in.readString();
        mPrefetchPath = in.readString();
        mParcelParent = in.readByte() != 0;
        mTimesRequested = in.readInt();
        mTimesDownloaded = in.readInt();

        // Only when the writer set the flag does a parent follow in the parcel. Reading it when
        // the flag is off would take bytes that belong to the next item.
        if (mParcelParent) {
            mMessageContent = in.readParcelable(MailMessageContent.class.getClassLoader());
            if (mMessageContent != null) {
                // Adds the link to the rebuilt parent's list, so the parent and child refer to
                // each other again after unparcelling.
                mMessageContent.getAttachLinksList().add(this);
            }
        }
    }

    public Integer getGeneratedId() {
        return mId;
    }

    public void setGeneratedId(Integer id) {
        mId = id;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSize(Long size) {
        mSize = size;
    }

    public String getThumbnailUrl() {
        return mStaticFile;
    }

    /**
     * A thumbnail is offered only when a static preview URL is present. hasThumbnail uses the same
     * test.
     */
    public boolean needShowThumbnail() {
        return mStaticFile != null;
    }

    /**
     * Copies only file id, size, static file and download link from the given link. Id, name,
     * content type, due date, counters and parent are kept.
     */
    public void updateAttachLink(AttachLink link) {
        setPreview(link.getFileId(), link.getSize(), link.getStaticFile(), link.getDownloadLink());
    }

    /**
     * Takes the boxed values, so a source link without file id or size copies the null.
     */
    private void setPreview(Long fileId, Long size, String staticFile, String link) {
        mFileId = fileId;
        mSize = size;
        mStaticFile = staticFile;
        mDownloadLink = link;
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttachLink)) {
            return false;
        }

        AttachLink that = (AttachLink) o;

        // Two links are equal when their download links match, or when both are null, even if
        // their ids or names differ.
        return getUri() != null ? getUri().equals(that.getUri()) : that.getUri() == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same download link that equals compares, so equal links share a hash. A null
        // link hashes to 0.
        return getUri() != null ? getUri().hashCode() : 0;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    @Override
    public String toString() {
        // Leaves out the prefetch path, the counters and the parent.
        final StringBuilder sb = new StringBuilder("AttachLink{");
        sb.append("mFileId=").append(mFileId);
        sb.append(", mName='").append(mName).append('\'');
        sb.append(", mContentType='").append(mContentType).append('\'');
        sb.append(", mStaticFile='").append(mStaticFile).append('\'');
        sb.append(", mSize=").append(mSize);
        sb.append(", mDueDate='").append(mDueDate).append('\'');
        sb.append(", mDownloadLink='").append(mDownloadLink).append('\'');
        sb.append(", mId=").append(mId);
        sb.append('}');
        return sb.toString();
    }

    public String getMailId() {
        // Requires the parent to be set, because it is dereferenced without a null check.
        return mMessageContent.getId();
    }

    @Override
    public String getFullName() {
        return mName;
    }

    /**
     * 0 when the size was never set.
     */
    @Override
    public long getFileSizeInBytes() {
        return mSize != null ? mSize : 0L;
    }

    public String getDueDate() {
        return mDueDate;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    @Override
    public boolean hasThumbnail() {
        return needShowThumbnail();
    }

    @Override
    public String getUri() {
        return mDownloadLink;
    }

    @Override
    public void trimForSerialization() {
        // Drops the parent reference, so the parent is not carried along when the link is
        // serialized.
        mMessageContent = null;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.DEFAULT;
    }

    @Override
    public Uri buildUri(Uri.Builder builder) throws UnsupportedEncodingException {
        // The builder is ignored. The download link is parsed as it stands.
        return Uri.parse(mDownloadLink);
    }

    public Long getFileId() {
        return mFileId;
    }

    public Long getSize() {
        return mSize;
    }

    public String getStaticFile() {
        return mStaticFile;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public void setFileId(Long fileId) {
        mFileId = fileId;
    }

    public void setStaticFile(String staticFile) {
        mStaticFile = staticFile;
    }

    public void setDueDate(String dueDate) {
        mDueDate = dueDate;
    }

    @Override
    public int getTimesRequested() {
        return mTimesRequested;
    }

    @Override
    public void incrementRequested() {
        // Only changes the in-memory count. It is stored once the object is saved.
        mTimesRequested++;
    }

    public String getIdColumn() {
        return _ID;
    }

    @Override
    public int getTimesDownloaded() {
        return mTimesDownloaded;
    }

    @Override
    public void incrementDownloaded() {
        mTimesDownloaded++;
    }

    @Override
    public void setPrefetchPath(String path) {
        mPrefetchPath = path;
    }

    @Override
    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    @Override
    public AttachLink copy() {
        // Copies every persisted column except due date and parent. The parcel flag keeps its
        // default of true.
        AttachLink attachLink = new AttachLink();
        attachLink.mId = this.mId;
        attachLink.mName = this.mName;
        attachLink.mSize = this.mSize;
        attachLink.mContentType = this.mContentType;
        attachLink.mStaticFile = this.mStaticFile;
        attachLink.mFileId = this.mFileId;
        attachLink.mDownloadLink = this.mDownloadLink;
        attachLink.mPrefetchPath = this.mPrefetchPath;
        attachLink.mTimesDownloaded = this.mTimesDownloaded;
        attachLink.mTimesRequested = this.mTimesRequested;
        return attachLink;
    }

    public void setParcelParent(boolean parcelParent) {
        mParcelParent = parcelParent;
    }

    public boolean isParcelParent() {
        return mParcelParent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the parcel constructor reads. writeValue keeps the nulls of the
        // boxed id, file id and size.
        dest.writeValue(mId);
        dest.writeValue(mFileId);
        dest.writeString(mName);
        dest.writeString(mContentType);
        dest.writeString(mStaticFile);
        dest.writeValue(mSize);
        dest.writeString(mDueDate);
        dest.writeString(mDownloadLink);
        dest.writeString(mPrefetchPath);
        // The flag goes out before the counters, and the reader checks it after reading them.
        dest.writeByte(mParcelParent ? (byte) 1 : (byte) 0);
        dest.writeInt(mTimesRequested);
        dest.writeInt(mTimesDownloaded);
        if (mParcelParent) {
            if (mMessageContent != null) {
                // The parent is told about this link before it is written, then the parent parcels
                // itself inside this parcel.
                mMessageContent.setSkipAttachParcel(this);
            }
            dest.writeParcelable(mMessageContent, 0);
        }

    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }
}
