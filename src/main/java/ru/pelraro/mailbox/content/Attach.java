/*
 * Stores one attachment of a received message as an ORMLite row and passes it between components
 * as a Parcelable. Identity is the pair of part id and account: the two columns form a unique
 * combination in the table, and they are the only fields that equals and hashCode compare. The
 * generated row id is a separate key. Setting a content id switches the disposition between INLINE
 * and ATTACHMENT, so the two always agree. The prefetch path and the request and download counters
 * serve the PrefetchableAttach side. trimForSerialization drops the link to the message content.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.format.Formatter;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.my.mail.R;

import java.io.UnsupportedEncodingException;

/**
 * A file attached to a received message. The part id is the attachment's id on the server.
 */
@DatabaseTable(tableName = Attach.TABLE_NAME)
public class Attach implements Parcelable, BaseColumns, AttachInformation, AttachStatus, PrefetchableAttach,
        RawId<Integer>, Identifier<String> {

    /**
     * These strings are the column names used by the annotations below. Changing one changes the
     * column that stored rows are looked up under.
     */
    public static final String TABLE_NAME = "mails_attachments";
    public static final String COL_NAME_ID = "id";
    public static final String COL_NAME_ACCOUNT = "account";
    public static final String COL_NAME_BODY_LENGTH = "original_body_len";
    public static final String COL_NAME_CONTENT_TYPE = "content_type";
    public static final String COL_NAME_NAME = "name";
    public static final String COL_NAME_DOWNLOAD_LINK = "download_link";
    public static final String COL_NAME_MESSAGE_CONTENT = "mMessageContent_id";
    public static final String COL_NAME_SHOW_THUMBNAIL = "show_thumbnail";
    public static final String COL_NAME_CID = "cid";
    public static final String COL_NAME_DISPOSITION = "disposition";
    public static final String COL_NAME_FILE_ID = "file_id";
    public static final String MESSAGE_ID_INDEX = "attach_message_id_index";
    private static final long serialVersionUID = -3217305893367015311L;

    /**
     * Parcelable requires this CREATOR; it rebuilds an object through the Parcel constructor.
     */
    public static final Parcelable.Creator<Attach> CREATOR = new Parcelable.Creator<Attach>() {
        public Attach createFromParcel(Parcel source) {
            return new Attach(source);
        }

        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    public enum Disposition {
        INLINE,
        ATTACHMENT
    }

    /**
     * This is the row key, null until the row is inserted.
     */
    @DatabaseField(columnName = COL_NAME_ID, generatedId = true)
    private Integer mGeneratedId;

    /**
     * The column named by BaseColumns._ID holds the server part id, not the generated key.
     * Together with the account it forms a unique combination, so one part id can be stored once
     * per account.
     */
    @DatabaseField(columnName = _ID, uniqueCombo = true)
    private String mPartId;

    @DatabaseField(columnName = COL_NAME_ACCOUNT, uniqueCombo = true)
    private String mAccountName;

    @DatabaseField(columnName = COL_NAME_NAME)
    private String mName;

    @DatabaseField(columnName = COL_NAME_BODY_LENGTH)
    private long mBodyLength;

    @DatabaseField(columnName = COL_NAME_CONTENT_TYPE)
    private String mContentType;

    @DatabaseField(columnName = COL_NAME_DOWNLOAD_LINK)
    private String mDownloadLink;

    @DatabaseField(columnName = COL_NAME_SHOW_THUMBNAIL)
    private boolean mShowThumbnail;

    @DatabaseField(columnName = COL_NAME_CID)
    private String mCid;

    /**
     * The name of the constant is stored, and the default is ATTACHMENT until a cid is set.
     */
    @DatabaseField(columnName = COL_NAME_DISPOSITION, dataType = DataType.ENUM_STRING)
    private Disposition mDisposition = Disposition.ATTACHMENT;

    @DatabaseField(columnName = COL_NAME_FILE_ID)
    private String mFileId;

    @DatabaseField(columnName = COL_PATH)
    private String mPrefetchPath;

    /**
     * These two counter columns are named inline rather than through constants.
     */
    @DatabaseField(columnName = "times_requested")
    private int mTimesRequested;

    @DatabaseField(columnName = "times_downloaded")
    private int mTimesDownloaded;

    /**
     * Only the id of the message content is stored. The index speeds up finding all the
     * attachments of one message.
     */
    @DatabaseField(columnName = COL_NAME_MESSAGE_CONTENT, foreign = true, indexName = MESSAGE_ID_INDEX)
    private MailMessageContent mMessageContent;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows.
     */
    public Attach() {
    }

    /**
     * An inline part known only by its part id and content id, e.g. an image a message body shows.
     */
    public Attach(String partId, String cid) {
        mPartId = partId;
        mCid = cid;
        mDisposition = cid != null ? Disposition.INLINE : Disposition.ATTACHMENT;
    }

    /**
     * The fields must be read in exactly the order writeToParcel writes them. The message content
     * is not in the parcel, so it arrives null.
     */
    Attach(Parcel in) {
        // readValue pairs with writeValue, so a null row id survives the trip.
        mGeneratedId = (Integer) in.readValue(Integer.class.getClassLoader());
        mPartId = in.readString();
        mAccountName = in.readString();
        mName = in.readString();
        mBodyLength = in.readLong();
        mContentType = in.readString();
        mDownloadLink = in.readString();
        mShowThumbnail = in.readByte() != 0;
        mCid = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a constant of
        // Disposition.
        mDisposition = Disposition.valueOf(in.readString());
        mFileId = in.readString();
        mPrefetchPath = in.readString();
        mTimesRequested = in.readInt();
        mTimesDownloaded = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mGeneratedId);
        dest.writeString(mPartId);
        dest.writeString(mAccountName);
        dest.writeString(mName);
        dest.writeLong(mBodyLength);
        dest.writeString(mContentType);
        dest.writeString(mDownloadLink);
        // The boolean is written as the byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(mShowThumbnail ? (byte) 1 : (byte) 0);
        dest.writeString(mCid);
        dest.writeString(mDisposition.name());
        dest.writeString(mFileId);
        dest.writeString(mPrefetchPath);
        dest.writeInt(mTimesRequested);
        dest.writeInt(mTimesDownloaded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A short human readable size such as "1.2 MB".
     */
    public static String getFormattedSize(long size, Context context) {
        // formatShortFileSize formats according to the locale of the context.
        return Formatter.formatShortFileSize(context, size);
    }

    /**
     * The preview of the attachment with the given part id, scaled by the server to the size.
     */
    public static String getThumbnailUrl(Context context, String partId, int width, int height) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String scheme = prefs.getString("server_scheme", context.getString(R.string.server_default_scheme));
        String host = prefs.getString("server_host", context.getString(R.string.server_default_host));
        // encodedAuthority takes the host exactly as stored, so it may include a port.
        // appendQueryParameter escapes each value.
        return new Uri.Builder().scheme(scheme).encodedAuthority(host)
                .appendPath("cgi-bin").appendPath("readmsg")
                .appendQueryParameter("id", partId)
                .appendQueryParameter("mode", "attachment")
                .appendQueryParameter("thumb", "1")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build().toString();
    }

    public String getThumbnailUrl(Context context, int width, int height) {
        return getThumbnailUrl(context, mPartId, width, height);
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
        // This returns the part id for Identifier<String>, while getGeneratedId returns the row
        // key for RawId<Integer>.
        return mPartId;
    }

    /**
     * The server's part id, which is also this attachment's id.
     */
    @Override
    public void setId(String partId) {
        mPartId = partId;
    }

    public String getPartId() {
        return mPartId;
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public void setAttachName(String name) {
        mName = name;
    }

    public void setAttachBodyLength(long bodyLength) {
        mBodyLength = bodyLength;
    }

    public void setAttachContentType(String contentType) {
        mContentType = contentType;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        mShowThumbnail = showThumbnails;
    }

    public boolean needShowThumbnail() {
        return mShowThumbnail;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public String getCid() {
        return mCid;
    }

    /**
     * An attachment with a content id is shown inside the body, so it is inline.
     */
    public void setCid(String cid) {
        mCid = cid;
        mDisposition = cid != null ? Disposition.INLINE : Disposition.ATTACHMENT;
    }

    public Disposition getDisposition() {
        return mDisposition;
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
        return mBodyLength;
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
        // After this call the attachment no longer refers to its message, so any code that needs
        // the link must set it again.
        mMessageContent = null;
    }

    @Override
    public UploadType getUploadType() {
        // This is always DEFAULT for a received attachment.
        return UploadType.DEFAULT;
    }

    @Override
    public Uri buildUri(Uri.Builder builder) throws UnsupportedEncodingException {
        // The URI comes from the stored download link alone.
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
    public int getTimesRequested() {
        return mTimesRequested;
    }

    @Override
    public void incrementRequested() {
        // The counters change only in memory; they reach the database only when the row is
        // updated.
        mTimesRequested++;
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets a subclass instance equal an Attach that has the same part id
        // and account.
        if (!(o instanceof Attach)) {
            return false;
        }
        Attach that = (Attach) o;
        return (mPartId != null ? mPartId.equals(that.mPartId) : that.mPartId == null)
                && (mAccountName != null ? mAccountName.equals(that.mAccountName) : that.mAccountName == null);
    }

    @Override
    public int hashCode() {
        int result = mPartId != null ? mPartId.hashCode() : 0;
        // The hash uses the same two fields as equals, so equal attachments always hash alike.
        return 31 * result + (mAccountName != null ? mAccountName.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Attach{partId=" + mPartId + ", name=" + mName + ", size=" + mBodyLength + ", cid=" + mCid + '}';
    }
}
