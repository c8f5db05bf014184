/*
 * A MailAttacheEntry standing for the scaled-down version of another entry. It passes the
 * original's size, name, path, URI and ids to its own fields, and records the scale factor and
 * scaled size. Streams, type, thumbnail and source queries are delegated to the wrapped entry.
 * When parcelled it writes only the wrapped entry and the two scale values, and the constructor
 * copies the rest from that entry again.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;

/**
 * An attachment that was scaled down before sending: it reports the scale, and leaves all else to
 * the entry it wraps.
 */
public class MailAttachEntryWrapper extends MailAttacheEntry {

    private static final long serialVersionUID = 6123578809924352118L;

    public static final Parcelable.Creator<MailAttachEntryWrapper> CREATOR = new Parcelable.Creator<MailAttachEntryWrapper>() {
        public MailAttachEntryWrapper createFromParcel(Parcel source) {
            // Reads in the same order writeToParcel writes: the wrapped entry, then the scale
            // factor as an int, then the scaled size as a long. Changing one side without the
            // other corrupts the parcel.
            MailAttacheEntry entry = source.readParcelable(MailAttacheEntry.class.getClassLoader());
            int scaleFactor = source.readInt();
            long scaledSize = source.readLong();
            return new MailAttachEntryWrapper(entry, scaleFactor, scaledSize);
        }

        public MailAttachEntryWrapper[] newArray(int size) {
            return new MailAttachEntryWrapper[size];
        }
    };

    private final MailAttacheEntry mEntry;

    public MailAttachEntryWrapper(MailAttacheEntry entry, int scaleFactor, long scaledSize) {
        // The size is the original's and the scaled size is passed separately, so both are kept.
        super(entry.getSize(), entry.getDisplayName(), entry.getFilePath(), entry.getUri(), scaledSize, scaleFactor);
        mEntry = entry;
        // The ids are copied after super() so the wrapper is matched by the same part, file and
        // upload ids as the entry it wraps.
        setPartId(entry.getPartId());
        setFileId(entry.getFileId());
        setId(entry.getId());
        setUploadType(entry.getUploadType());
    }

    public MailAttacheEntry getEntry() {
        return mEntry;
    }

    @Override
    public boolean isLocal() {
        return mEntry.isLocal();
    }

    @Override
    public boolean hasThumbnail() {
        return mEntry.hasThumbnail();
    }

    @Override
    public InputStream getInputStreamBlocking(Context context) throws IOException {
        // Reads from the wrapped entry, so the bytes come from the original source, not from a
        // scaled copy.
        return mEntry.getInputStreamBlocking(context);
    }

    @Override
    public String getCid() {
        return mEntry.getCid();
    }

    @Override
    public SourceType getSourceType() {
        return mEntry.getSourceType();
    }

    @Override
    public String getType() {
        return mEntry.getType();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is not written; it is rebuilt from the wrapped entry when CREATOR
        // calls the constructor.
        dest.writeParcelable(mEntry, flags);
        dest.writeInt(getScaleFactor());
        dest.writeLong(getScaledSize());
    }
}
