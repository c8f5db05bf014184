/*
 * Persists one cloud-link attachment of a message as an ORMLite row and passes it between Android
 * components as a Parcelable. AttachInformation exposes it to the attachment views, and
 * PrefetchableAttach exposes it to prefetching. The download link does double duty: getUri returns
 * it and buildUri parses it. A row points at its message through the foreign messageContent
 * column. That parent reference is left out of the parcel, and trimForSerialization clears it
 * before Java serialization.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;

/**
 * A file of a received message that the sender shared from the cloud as a link.
 */
@DatabaseTable(tableName = AttachCloud.TABLE_NAME)
public class AttachCloud implements Parcelable, BaseColumns, AttachInformation, PrefetchableAttach, RawId<Integer> {

    public static final String TABLE_NAME = "mails_cloud_attachments";
    public static final String COL_NAME_FILE_NAME = "file_name";
    public static final String COL_NAME_CONTENT_TYPE = "content_type";
    public static final String COL_NAME_SIZE = "size";
    public static final String COL_NAME_DOWNLOAD_LINK = "download_link";
    public static final String COL_NAME_MESSAGE_CONTENT = "messageContent";
    public static final String MESSAGE_CONTENT_INDEX = "attach_cloud_message_content_index";
    /**
     * Fixes the Java serialization form, which applies because AttachInformation extends
     * Serializable; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 4417716532097061512L;

    public static final Parcelable.Creator<AttachCloud> CREATOR = new Parcelable.Creator<AttachCloud>() {
        public AttachCloud createFromParcel(Parcel source) {
            return new AttachCloud(source);
        }

        public AttachCloud[] newArray(int size) {
            return new AttachCloud[size];
        }
    };

    /**
     * Stays null until ORMLite inserts the row and fills in the generated key, which is why it is
     * a boxed Integer.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mGeneratedId;

    @DatabaseField(columnName = COL_NAME_FILE_NAME)
    private String mName;

    @DatabaseField(columnName = COL_NAME_CONTENT_TYPE)
    private String mContentType;

    @DatabaseField(columnName = COL_NAME_SIZE)
    private long mSize;

    @DatabaseField(columnName = COL_NAME_DOWNLOAD_LINK)
    private String mDownloadLink;

    @DatabaseField(columnName = COL_PATH)
    private String mPrefetchPath;

    /**
     * ORMLite stores the parent's id in the messageContent column and indexes it under
     * MESSAGE_CONTENT_INDEX, so queries that filter on this column can use the index.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true, indexName = MESSAGE_CONTENT_INDEX)
    private MailMessageContent mMessageContent;

    public AttachCloud() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The parent message is not
     * in the parcel, so it arrives as null.
     */
    AttachCloud(Parcel in) {
        // readValue pairs with writeValue, so a null id on an unsaved attachment survives the
        // round trip.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mName = in.readString();
        mContentType = in.readString();
        mSize = in.readLong();
        mDownloadLink = in.readString();
        mPrefetchPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mGeneratedId);
        dest.writeString(mName);
        dest.writeString(mContentType);
        dest.writeLong(mSize);
        dest.writeString(mDownloadLink);
        dest.writeString(mPrefetchPath);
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

    public void setName(String name) {
        mName = name;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public MailMessageContent getMessageContent() {
        return mMessageContent;
    }

    public void setMessageContent(MailMessageContent messageContent) {
        mMessageContent = messageContent;
    }

    @Override
    public String getFullName() {
        return mName;
    }

    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

    /**
     * Always false here, whatever the content type, unlike the stock kind, which checks for an
     * image/ prefix.
     */
    @Override
    public boolean hasThumbnail() {
        return false;
    }

    @Override
    public String getUri() {
        return mDownloadLink;
    }

    /**
     * Clears the parent message, so that serializing this object alone does not include the
     * parent.
     */
    @Override
    public void trimForSerialization() {
        mMessageContent = null;
    }

    @Override
    public UploadType getUploadType() {
        return UploadType.DEFAULT;
    }

    /**
     * Ignores the builder and returns the stored link parsed as it stands, so the link must
     * already be a complete URI.
     */
    @Override
    public Uri buildUri(Uri.Builder builder) throws UnsupportedEncodingException {
        return Uri.parse(mDownloadLink);
    }

    @Override
    public String getPrefetchPath() {
        return mPrefetchPath;
    }

    @Override
    public void setPrefetchPath(String path) {
        mPrefetchPath = path;
    }

    @Override
    public String toString() {
        return "AttachCloud{name=" + mName + ", size=" + mSize + ", link=" + mDownloadLink + '}';
    }
}
