/*
 * Persists one cloud-stock attachment as an ORMLite row and passes it between components as a
 * Parcelable. It has the same shape as the cloud-link kind, plus a file id that names the file in
 * the stock. The download link serves both getUri and buildUri, and the foreign messageContent
 * column ties the row to its message. Parcels and trimmed serialized copies leave the parent
 * message out, so getMessageContent returns null on those copies.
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
 * A file of a received message kept in the sender's cloud stock, known there by its file id.
 */
@DatabaseTable(tableName = AttachCloudStock.TABLE_NAME)
public class AttachCloudStock implements Parcelable, BaseColumns, AttachInformation, PrefetchableAttach, RawId<Integer> {

    public static final String TABLE_NAME = "mails_cloud_stock_attachments";
    public static final String COL_NAME_FILE_NAME = "file_name";
    public static final String COL_NAME_CONTENT_TYPE = "content_type";
    public static final String COL_NAME_SIZE = "size";
    public static final String COL_NAME_DOWNLOAD_LINK = "download_link";
    public static final String COL_NAME_MESSAGE_CONTENT = "messageContent";
    public static final String COL_NAME_FILE_ID = "file_id";
    /**
     * Fixes the Java serialization form inherited through AttachInformation; changing it makes
     * earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -6790372713412373108L;

    public static final Parcelable.Creator<AttachCloudStock> CREATOR = new Parcelable.Creator<AttachCloudStock>() {
        public AttachCloudStock createFromParcel(Parcel source) {
            return new AttachCloudStock(source);
        }

        public AttachCloudStock[] newArray(int size) {
            return new AttachCloudStock[size];
        }
    };

    /**
     * Stays null until ORMLite inserts the row and assigns the generated key, hence the boxed
     * Integer.
     */
    @DatabaseField(columnName = _ID, generatedId = true)
    private Integer mGeneratedId;

    /**
     * A plain string kept apart from the generated row id; it is carried in the parcel right after
     * that id.
     */
    @DatabaseField(columnName = COL_NAME_FILE_ID)
    private String mFileId;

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

    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true)
    private MailMessageContent mMessageContent;

    public AttachCloudStock() {
    }

    /**
     * Must read in the same order writeToParcel writes: id, file id, name, content type, size,
     * link, prefetch path. A mismatch shifts every later field.
     */
    AttachCloudStock(Parcel in) {
        // readValue pairs with writeValue so that a null id survives the round trip.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mFileId = in.readString();
        mName = in.readString();
        mContentType = in.readString();
        mSize = in.readLong();
        mDownloadLink = in.readString();
        mPrefetchPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mGeneratedId);
        dest.writeString(mFileId);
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

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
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
     * Derived from the content type rather than stored. "image/png" gives true, "application/pdf"
     * gives false, and a null type gives false without any call on it. The test is case-sensitive,
     * so "IMAGE/PNG" gives false.
     */
    @Override
    public boolean hasThumbnail() {
        return mContentType != null && mContentType.startsWith("image/");
    }

    @Override
    public String getUri() {
        return mDownloadLink;
    }

    /**
     * Clears the parent message, so that serializing this object alone leaves the parent out.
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
     * Ignores the builder and parses the stored link as it stands, so the link must be a complete
     * URI.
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
        return "AttachCloudStock{name=" + mName + ", size=" + mSize + ", link=" + mDownloadLink + '}';
    }
}
