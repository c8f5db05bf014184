/*
 * Attachment entry that refers to an attachment already known to the mail system, given as an
 * Attach, an AttachCloudStock or a persisted row, and not to local content. It supplies no input
 * stream, reports the forward type and the VIRTUAL source type, and keeps a thumbnail flag and an
 * optional content id. After the base fields, its parcel format appends a thumbnail byte, the
 * Attach as a Parcelable and a presence byte with the content id. Equality adds the thumbnail flag
 * to the base path check.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;

public class MailAttacheEntryVirtual extends MailAttacheEntry {

    private static final long serialVersionUID = 5327066874041654804L;

    /**
     * Only the Attach constructor sets a real object; the persisted and cloud-stock constructors
     * leave it null.
     */
    private final Attach mAttach;

    private final boolean mShowThumbnail;

    /**
     * Stays null when built from AttachCloudStock, because that constructor never assigns it.
     */
    private String mCid;

    public static final Parcelable.Creator<MailAttacheEntryVirtual> CREATOR = new Parcelable.Creator<MailAttacheEntryVirtual>() {

        @Override
        public MailAttacheEntryVirtual createFromParcel(Parcel source) {
            return new MailAttacheEntryVirtual(source);
        }

        @Override
        public MailAttacheEntryVirtual[] newArray(int size) {
            return new MailAttacheEntryVirtual[size];
        }
    };

    public MailAttacheEntryVirtual(AttachPersistInfo persistInfo) {
        super(persistInfo);
        mAttach = null;
        // The stored row remembers whether the entry had a thumbnail.
        mShowThumbnail = persistInfo.isHasThumbnail();
        mCid = persistInfo.getCid();
    }

    /**
     * The id and the part id both take the attach's part id. The content id is kept only when the
     * disposition is INLINE, so a regular attachment with a content id still ends up with null
     * here.
     */
    public MailAttacheEntryVirtual(Attach attach) {
        super(attach.getFileSizeInBytes(), attach.getFullName(), attach.getUri());
        setId(attach.getPartId());
        setPartId(attach.getPartId());
        setFileId(attach.getFileId());
        mAttach = attach;
        mShowThumbnail = attach.needShowThumbnail();
        mCid = mAttach.getDisposition() == Attach.Disposition.INLINE ? mAttach.getCid() : null;
    }

    /**
     * The part id is filled from the file id, and no content id is set.
     */
    public MailAttacheEntryVirtual(AttachCloudStock attach) {
        super(attach.getFileSizeInBytes(), attach.getFullName(), attach.getUri());
        mAttach = null;
        setFileId(attach.getFileId());
        setPartId(attach.getFileId());
        mShowThumbnail = attach.hasThumbnail();
    }

    /**
     * Reads in the exact order writeToParcel writes: base fields, thumbnail byte, Attach and then
     * the content-id presence byte.
     */
    private MailAttacheEntryVirtual(Parcel source) {
        super(source);
        mShowThumbnail = source.readByte() == 1;
        mAttach = source.readParcelable(Attach.class.getClassLoader());
        if (source.readByte() == 1) {
            mCid = source.readString();
        } else {
            mCid = null;
        }
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean hasThumbnail() {
        return needShowThumbnail();
    }

    /**
     * Always null; callers must not expect bytes from this kind of entry.
     */
    @Override
    public InputStream getInputStreamBlocking(Context context) {
        return null;
    }

    @Override
    public String getType() {
        return TYPE_FORWARD;
    }

    @Override
    public SourceType getSourceType() {
        return SourceType.VIRTUAL;
    }

    public Attach getAttach() {
        return mAttach;
    }

    @Override
    public String getCid() {
        return mCid;
    }

    public boolean needShowThumbnail() {
        return mShowThumbnail;
    }

    /**
     * Combines the base path hash with the thumbnail flag; a path hash h with the flag set gives
     * 31 * h + 1.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mShowThumbnail ? 1 : 0);
        return result;
    }

    /**
     * Equal only to another virtual entry with the same file path and the same thumbnail flag; the
     * Attach and the content id are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MailAttacheEntryVirtual)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        MailAttacheEntryVirtual that = (MailAttacheEntryVirtual) o;

        return !(mShowThumbnail != that.mShowThumbnail);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mShowThumbnail ? 1 : 0));
        // A null Attach is written as a null Parcelable and comes back as null from
        // readParcelable.
        dest.writeParcelable(mAttach, flags);

        boolean isCidValid = mCid != null;
        dest.writeByte((byte) (isCidValid ? 1 : 0));
        if (isCidValid) {
            dest.writeString(mCid);
        }
    }
}
