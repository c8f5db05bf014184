/*
 * Attachment entry for a file on the device, read by turning its stored URI into a File and
 * opening a FileInputStream. A Checker found through the context's Locator can block the read by
 * path. It adds a content id, which goes after the base parcel fields behind an int flag. It
 * reports a thumbnail when the lower-cased extension of the name is a picture or a favoured video
 * type. Its type is attach and its source type is LOCAL.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import ru.pelraro.Checker;
import ru.pelraro.filemanager.util.FileTypeUtils;
import ru.pelraro.utils.FileNameUtils;
import ru.pelraro.utils.Locator;

public class MailAttacheEntryLocalFile extends MailAttacheEntry {

    private static final long serialVersionUID = 1041914181381369740L;

    public static final Parcelable.Creator<MailAttacheEntryLocalFile> CREATOR = new Parcelable.Creator<MailAttacheEntryLocalFile>() {

        @Override
        public MailAttacheEntryLocalFile createFromParcel(Parcel source) {
            return new MailAttacheEntryLocalFile(source);
        }

        @Override
        public MailAttacheEntryLocalFile[] newArray(int size) {
            return new MailAttacheEntryLocalFile[size];
        }
    };

    /**
     * Set only in constructors; when parcelled it follows every base field.
     */
    private final String mCid;

    public MailAttacheEntryLocalFile(AttachPersistInfo persistInfo) {
        super(persistInfo);
        mCid = persistInfo.getCid();
    }

    public MailAttacheEntryLocalFile(long size, String displayName, String filePath, String uri, String cid) {
        super(size, displayName, filePath, uri);
        mCid = cid;
    }

    /**
     * Reads the int flag written by writeToParcel; any positive value means the content-id string
     * follows, and 0 means null.
     */
    protected MailAttacheEntryLocalFile(Parcel source) {
        super(source);
        int hasCid = source.readInt();
        mCid = hasCid > 0 ? source.readString() : null;
    }

    /**
     * Builds the entry with the URI string as both URI and file path, and with no content id.
     */
    public MailAttacheEntryLocalFile(long size, String displayName, Uri uri) {
        super(size, displayName, uri.toString());
        mCid = null;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean hasThumbnail() {
        // The extension is lower-cased first, so "IMG.JPG" is checked as "jpg".
        String ext = FileNameUtils.getExtension(getFullName()).toLowerCase();
        boolean isPic = FileTypeUtils.isPicture(ext);
        boolean isFavoriteVideo = FileTypeUtils.isFavoriteVideo(ext);
        return isPic || isFavoriteVideo;
    }

    @Override
    public InputStream getInputStreamBlocking(Context context) {
        // Passes the stored URI; the two-argument form lets a caller read from another URI string
        // with the same checks.
        return getInputStreamBlocking(context, getUri());
    }

    /**
     * Returns null when the URI is malformed or not a file URI, the file is absent, or the Checker
     * already lists the file path.
     */
    protected InputStream getInputStreamBlocking(Context context, String uriVal) {
        InputStream is = null;
        try {
            // java.net.URI plus File(URI) accepts only absolute file-scheme URIs; other schemes
            // throw IllegalArgumentException and give null like a missing file.
            URI uri = new URI(uriVal);
            File file = new File(uri);
            // The Checker is located anew on each call, and a path it reports as contained yields
            // null without touching the file.
            Checker checker = Locator.from(context).locate(Checker.class);
            if (!checker.contains(file.getPath())) {
                is = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public String getType() {
        return TYPE_ATTACH;
    }

    @Override
    public String getCid() {
        return mCid;
    }
    @Override
    public SourceType getSourceType() {
        return SourceType.LOCAL;
    }

    /**
     * The content id goes after all base fields as int 1 plus the string, or as int 0 when it is
     * null, matching the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (mCid == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(this.mCid);
        }
    }
}
