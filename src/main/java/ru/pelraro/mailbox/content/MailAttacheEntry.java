/*
 * Abstract base for a mail attachment entry that can be parcelled, serialized and rebuilt from
 * AttachPersistInfo. It holds the size, URI, display name, file path, part and file ids, scaled
 * size and factor, upload type and id. Subclasses supply the content stream, content id, type
 * string and source type. SourceType maps each persisted kind back to its concrete subclass. In
 * the parcel format, each subclass writes the base fields first and then appends its own. Equality
 * and hashing depend on the file path alone.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public abstract class MailAttacheEntry implements Parcelable, Serializable, AttachInformation {

    private static final long serialVersionUID = 7882702261890390597L;

    public static final String TYPE_ATTACH = "attach";
    public static final String TYPE_FORWARD = "forward";

    /**
     * Each constant builds the subclass whose getSourceType returns that same constant, so storing
     * getSourceType() and later calling createEntry rebuilds the same kind of entry.
     */
    public enum SourceType {

        CLOUD {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttachEntryCloud(persistInfo);
            }
        }, LOCAL {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttacheEntryLocalFile(persistInfo);
            }
        }, REMOTE {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttacheEntryRemote(persistInfo);
            }
        }, VIRTUAL {
            @Override
            public MailAttacheEntry createEntry(AttachPersistInfo persistInfo) {
                return new MailAttacheEntryVirtual(persistInfo);
            }
        };

        public abstract MailAttacheEntry createEntry(AttachPersistInfo persistInfo);
    }

    private final long mSize;
    private final String mUri;
    private final String mDisplayName;
    /**
     * The only field used by equals and hashCode; the URI-only constructor sets it to the URI
     * string.
     */
    private final String mFilePath;
    private String mPartId;

    private String mFileId;

    private long mScaledSize;
    /**
     * Defaults to 1 with a scaled size of 0 unless the six-argument constructor or
     * AttachPersistInfo sets them.
     */
    private int mScaleFactor = 1;

    /**
     * The AttachPersistInfo constructor reads neither the upload type nor the id, so a rebuilt
     * entry has DEFAULT here and a null id.
     */
    private UploadType mUploadType = UploadType.DEFAULT;

    private String mId;

    public MailAttacheEntry(long size, String displayName, String path, String uri) {
        mSize = size;
        mDisplayName = displayName;
        mFilePath = path;
        mUri = uri;
    }

    public MailAttacheEntry(long size, String displayName, String path, String uri, long scaledSize, int scaleFactor) {
        this(size, displayName, path, uri);
        mScaledSize = scaledSize;
        mScaleFactor = scaleFactor;
    }

    /**
     * Path and URI get the same string, so two entries built this way are equal exactly when their
     * URIs are equal.
     */
    public MailAttacheEntry(long size, String displayName, String uri) {
        mSize = size;
        mDisplayName = displayName;
        mUri = uri;
        mFilePath = uri;
    }

    public MailAttacheEntry(AttachPersistInfo info) {
        mSize = info.getSize();
        mUri = info.getUri();
        mDisplayName = info.getFullName();
        mFilePath = info.getFilePath();
        mPartId = info.getPartId();
        mFileId = info.getFileId();
        mScaledSize = info.getScaledSize();
        mScaleFactor = info.getScaleFactor();
    }

    /**
     * Reads size, then a presence byte before each of uri, name and path, then the part id, file
     * id, scale data, upload type and id; the order must match writeToParcel exactly.
     */
    public MailAttacheEntry(Parcel source) {
        mSize = source.readLong();
        if (source.readByte() == 1) {
            mUri = source.readString();
        } else {
            mUri = null;
        }
        if (source.readByte() == 1) {
            mDisplayName = source.readString();
        } else {
            mDisplayName = null;
        }
        if (source.readByte() == 1) {
            mFilePath = source.readString();
        } else {
            mFilePath = null;
        }
        // Then part id, file id, scale data, upload type and id (readString keeps nulls).
        mPartId = source.readString();
        mFileId = source.readString();
        mScaledSize = source.readLong();
        mScaleFactor = source.readInt();
        String uploadType = source.readString();
        // A non-null name must match an UploadType constant, or valueOf throws
        // IllegalArgumentException; a null name becomes DEFAULT.
        mUploadType = uploadType != null ? UploadType.valueOf(uploadType) : UploadType.DEFAULT;
        mId = source.readString();
    }

    public String getFileId() {
        return mFileId;
    }

    public void setFileId(String fileId) {
        mFileId = fileId;
    }

    public String getPartId() {
        return mPartId;
    }

    public void setPartId(String partId) {
        mPartId = partId;
    }

    public abstract boolean isLocal();

    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public long getFileSizeInBytes() {
        return mSize;
    }

    public long getSize() {
        return mSize;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getScaleFactor() {
        return mScaleFactor;
    }

    public long getScaledSize() {
        return mScaledSize;
    }

    /**
     * Takes the text after the last dot. For "report.pdf" the dot is at 6, giving "pdf" for the
     * MimeTypeMap lookup. For ".profile" the dot is at 0, and for "a." the extension is empty;
     * both give null. A name with no dot also gives null.
     */
    @Override
    public String getContentType() {
        int pos = mDisplayName.lastIndexOf('.');
        String extension = null;
        if (pos > 0) {
            extension = mDisplayName.substring(pos + 1);
        }
        String contentType = null;
        if (!TextUtils.isEmpty(extension)) {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            contentType = map.getMimeTypeFromExtension(extension);
        }
        return contentType;
    }

    /**
     * Ignores the builder and returns the stored URI string parsed as it is.
     */
    @Override
    public Uri buildUri(Uri.Builder urlBuilder) throws UnsupportedEncodingException {
        return Uri.parse(mUri);
    }

    @Override
    public String getFullName() {
        return mDisplayName;
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public void trimForSerialization() {
        // do nothing
    }

    /**
     * Scale data and upload type are not included in this text.
     */
    @Override
    public String toString() {
        return "MailAttacheEntry{" +
                "mSize=" + mSize +
                ", mUri='" + mUri + '\'' +
                ", mDisplayName='" + mDisplayName + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mPartId='" + mPartId + '\'' +
                ", mFileId='" + mFileId + '\'' +
                ", mId='" + mId + '\'' +
                '}';
    }

    public String getId() {
        return mId;
    }

    @Override
    public UploadType getUploadType() {
        return mUploadType;
    }

    public void setUploadType(UploadType uploadType) {
        mUploadType = uploadType;
    }

    public void setId(String id) {
        mId = id;
    }

    public abstract InputStream getInputStreamBlocking(Context context) throws IOException;

    public abstract String getCid();

    public abstract SourceType getSourceType();

    public abstract String getType();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The presence byte before the URI, name and path lets null values come back as null.
     * Subclasses call this first and then append their own fields, so any field added here must
     * also be read at the same point in the Parcel constructor, before the subclass fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mSize);
        boolean isUriValid = mUri != null;
        dest.writeByte((byte) (isUriValid ? 1 : 0));
        if (isUriValid) {
            dest.writeString(this.mUri);
        }
        boolean isNameValid = mDisplayName != null;
        dest.writeByte((byte) (isNameValid ? 1 : 0));
        if (isNameValid) {
            dest.writeString(this.mDisplayName);
        }
        boolean isPathValid = mFilePath != null;
        dest.writeByte((byte) (isPathValid ? 1 : 0));
        if (isPathValid) {
            dest.writeString(this.mFilePath);
        }
        dest.writeString(mPartId);
        dest.writeString(mFileId);
        dest.writeLong(mScaledSize);
        dest.writeInt(mScaleFactor);
        // The upload type is written by enum name; null is written when it is unset, and the
        // reader turns that into DEFAULT.
        dest.writeString(mUploadType != null ? mUploadType.name() : null);
        dest.writeString(mId);
    }

    /**
     * Compares only the file path, and the instanceof check accepts any subclass, so a local and a
     * remote entry with the same path are equal. Two entries whose paths are both null are also
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailAttacheEntry)) {
            return false;
        }

        MailAttacheEntry that = (MailAttacheEntry) o;

        return !(mFilePath != null ? !mFilePath.equals(that.mFilePath) : that.mFilePath != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same path that equals compares, and uses 0 for a null path, which keeps it
        // consistent with equals.
        return getFilePath() != null ? getFilePath().hashCode() : 0;
    }
}
