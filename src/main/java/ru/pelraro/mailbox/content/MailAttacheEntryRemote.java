/*
 * Attachment entry whose content lives behind a content URI and is opened through the
 * ContentResolver. It is not local, has no content id and adds no fields to the base parcel
 * format. It shows a thumbnail only for picture extensions, not video. Its type is attach and its
 * source type is REMOTE.
 */
package ru.pelraro.mailbox.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ru.pelraro.filemanager.util.FileTypeUtils;
import ru.pelraro.utils.FileNameUtils;

public class MailAttacheEntryRemote extends MailAttacheEntry {

    private static final long serialVersionUID = -4843507587919719715L;

    public static final Parcelable.Creator<MailAttacheEntryRemote> CREATOR = new Parcelable.Creator<MailAttacheEntryRemote>() {

        @Override
        public MailAttacheEntryRemote createFromParcel(Parcel source) {
            return new MailAttacheEntryRemote(source);
        }

        @Override
        public MailAttacheEntryRemote[] newArray(int size) {
            return new MailAttacheEntryRemote[size];
        }
    };

    public MailAttacheEntryRemote(AttachPersistInfo info) {
        super(info);
    }

    /**
     * Uses the base URI-only constructor, so the file path equals the URI string and equality
     * follows the URI.
     */
    public MailAttacheEntryRemote(long aSize, String aDisplayName, String uri) {
        super(aSize, aDisplayName, uri);
    }

    private MailAttacheEntryRemote(Parcel source) {
        super(source);
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean hasThumbnail() {
        // Lower-cases the extension of the full name before the picture check.
        String ext = FileNameUtils.getExtension(getFullName()).toLowerCase();
        return FileTypeUtils.isPicture(ext);
    }

    /**
     * The caller owns and must close the returned stream; on FileNotFoundException the trace is
     * printed and null is returned.
     */
    @Override
    public InputStream getInputStreamBlocking(Context context) {

        ContentResolver resolver = context.getContentResolver();

        InputStream is = null;
        try {
			is = resolver.openInputStream(Uri.parse(getUri()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        return is;
    }

	@Override
	public String getType() {
		return TYPE_ATTACH;
	}

    @Override
    public SourceType getSourceType() {
        return SourceType.REMOTE;
    }

    /**
     * There is no content id to keep, and nothing extra is parcelled for one.
     */
    @Override
    public String getCid() {
        return null;
    }

}
