/*
 * Attachment entry whose content is opened through the ContentResolver from its stored URI string,
 * unlike its local-file parent, which opens the file directly. It inherits everything else from
 * the local-file entry: it reports itself as local, it keeps a content id, and its parcel format
 * appends the content id after the base fields. Its source type is CLOUD, and
 * SourceType.CLOUD.createEntry builds this class again from persisted data.
 */
package ru.pelraro.mailbox.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailAttachEntryCloud")
public class MailAttachEntryCloud extends MailAttacheEntryLocalFile {

    private static final Log LOG = Log.getLog(MailAttachEntryCloud.class);

    private static final long serialVersionUID = 3025112051015168392L;

    /**
     * Unparcelling goes through the private constructor, which delegates to the local-file
     * constructor, so the content-id flag written after the base fields is read back as well.
     */
    public static final Parcelable.Creator<MailAttachEntryCloud> CREATOR = new Parcelable.Creator<MailAttachEntryCloud>() {

        @Override
        public MailAttachEntryCloud createFromParcel(Parcel source) {
            return new MailAttachEntryCloud(source);
        }

        @Override
        public MailAttachEntryCloud[] newArray(int size) {
            return new MailAttachEntryCloud[size];
        }
    };

    public MailAttachEntryCloud(AttachPersistInfo persistInfo) {
        super(persistInfo);
    }

    private MailAttachEntryCloud(Parcel source) {
        super(source);
    }

    /**
     * Goes through the parent's Uri constructor, so the file path equals the URI string and the
     * content id is null.
     */
    public MailAttachEntryCloud(long size, String name, Uri cloudUri) {
        super(size, name, cloudUri);
    }

    @Override
    public InputStream getInputStreamBlocking(Context context) {

        ContentResolver resolver = context.getContentResolver();
        try {
            return resolver.openInputStream(Uri.parse(getUri()));
        } catch (FileNotFoundException e) {
            LOG.d("error", e);
        }
        return null;
    }
    @Override
    public SourceType getSourceType() {
        return SourceType.CLOUD;
    }
}
