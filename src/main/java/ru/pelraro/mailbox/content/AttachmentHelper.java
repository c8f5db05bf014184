/*
 * Finds and names cached prefetched attachment files, deletes per-profile attachment folders,
 * copies streams, classifies attachments by extension and type, and builds the attachments label
 * from a count and a total size. A prefetched file's name comes from the attachment's hash code
 * plus its extension. Both the lookup overloads and the path builder use one private naming
 * helper, so a given attachment object maps to the same name whichever side asks. The label path
 * goes from getAttachmentsLabelText to a plural-aware count text and a summed, formatted byte
 * size.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.my.mail.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import ru.pelraro.AttachFileCache;
import ru.pelraro.filemanager.filetype.FileTypeChecker;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;

/**
 * Helper for deal with attachments files.
 */
@LogConfig(logLevel = Level.D, logTag = "AttachmentHelper")
public class AttachmentHelper {

    private static final Log LOG = Log.getLog(AttachmentHelper.class);

    /**
     * Returns null only when the cache finds no prefetch folder for this profile, sender and
     * message. Otherwise it returns a path that may not exist yet, so callers must check exists(),
     * as isAttachPrefetched does.
     */
    @Nullable
    public static File getAttachPrefetchedFile(Context context, String profile,
                                               String msgId, String from,
                                               AttachInformation attachInformation) {
        File prefetchFile = AttachFileCache.from(context).findPrefetchedFile(profile, from, msgId);
        if (prefetchFile != null) {
            return getAttachPrefetchedFile(prefetchFile, attachInformation);
        }
        return null;
    }

    /**
     * Asks the cache to resolve the stored path directly and does not use the hash-based naming
     * helper.
     */
    @Nullable
    public static File getAttachPrefetchedFile(Context context, AttachFileInfo attachFileInfo) {
        return AttachFileCache.from(context).findPrefetchedFile(new File(attachFileInfo.getPath()));
    }

    @NonNull
    public static String getAttachPrefetchLocalPath(Context context, @NonNull MailMessageContent folderMessage,
                                                    @NonNull AttachInformation attachInformation) {
        return getAttachPrefetchLocalPath(context, folderMessage.getAccount(), folderMessage.getId(),
        		folderMessage.getFrom(),
                attachInformation);
    }

    /**
     * Uses getPrefetchFile rather than findPrefetchedFile and passes its result straight to the
     * naming helper. It has no null branch, unlike the lookup overload, so it yields the path
     * where the file is expected to be written.
     */
    @NonNull
    public static String getAttachPrefetchLocalPath(Context context, String profile, String msgId,
    		String from,
                                                    AttachInformation attachInformation) {

        return getAttachPrefetchedFile(
                AttachFileCache.from(context).getPrefetchFile(profile, from, msgId),
                attachInformation).getPath();

    }

    /**
     * The name is the attachment's hashCode in decimal followed by whatever getExtension returns
     * for the full name. String.valueOf keeps the sign, so a hash of -7 gives a name starting with
     * "-7".
     */
    @NonNull
    private static File getAttachPrefetchedFile(@NonNull File msgFolder, AttachInformation attachInformation) {
        String extension = FileUtils.getExtension(attachInformation.getFullName());
        return new File(msgFolder, String.valueOf(attachInformation.hashCode()) + extension);
    }

    /**
     * True only when a prefetch folder was found and the named file is present on disk.
     */
    public static boolean isAttachPrefetched(Context context, String profile, String msgId, String from, AttachInformation attachInformation) {
        File prefetched = getAttachPrefetchedFile(context, profile, msgId, from, attachInformation);
        return prefetched != null && prefetched.exists();
    }

    /**
     * Removes the profile's whole attachments directory, including every message's cached files.
     * If the cache returns no directory, nothing is deleted.
     */
    public static void clearAttachmentsFolder(Context context, String profile) {
        File attachmentsFolder = AttachFileCache.from(context).getAttachmentsDir(profile);
        if (attachmentsFolder != null) {
            FileUtils.deleteQuietly(attachmentsFolder);
        }
    }

    /**
     * Same as clearAttachmentsFolder, but for the directory returned by getRemoteDir.
     */
    public static void clearRemoteAttachmentsFolder(Context context, @NonNull String profile) {
        File attachmentsFolder = AttachFileCache.from(context).getRemoteDir(profile);
        if (attachmentsFolder != null) {
            FileUtils.deleteQuietly(attachmentsFolder);
        }
    }

    /**
     * Closes both streams passed in when done; callers must not reuse them. Bytes go through the
     * buffered wrapper, which the final flush empties.
     */
    public static void copyStreamToStream(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(in);
            bufferedOutputStream = new BufferedOutputStream(out);

            // Copies in 4096-byte chunks. The loop ends once read stops returning a positive
            // count, which at end of stream is -1.
            byte[] buffer = new byte[4096];
            int l;
            while ((l = bufferedInputStream.read(buffer, 0, buffer.length)) > 0) {
                bufferedOutputStream.write(buffer, 0, l);
            }
            bufferedOutputStream.flush();
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output be
            // closed and flushed. Close errors are only logged, while an IOException from the copy
            // itself still propagates.
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    LOG.e("Can't close stream", e);
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    LOG.e("Can't close stream", e);
                }
            }
        }
    }

    /**
     * Inserts "(number)" before the last dot. For example, "a.b.txt" with 2 gives "a.b(2).txt",
     * "notes" with 3 gives "notes(3)", and ".hidden" with 1 gives "(1).hidden".
     */
    public static String getNumberFileName(String filename, int number) {
        String ext;
        int pos = filename.lastIndexOf(".");
        if (pos != -1) {
            ext = filename.substring(0, pos) + "(" + number + ")" + filename.substring(pos, filename.length());
        } else {
            ext = filename + "(" + number + ")";
        }
        return ext;
    }

    /**
     * An attachment counts as an image when its extension is an image extension and its MIME type
     * is not a Photoshop one. This excludes Photoshop files even if the checker lists their
     * extension as an image.
     */
    public static boolean isImage(AttachInformation attachInfo) {
        String extension = getExtension(attachInfo);
        return !isPhotoshopFile(extension) && FileTypeChecker.isImageExtension(extension);

    }

    /**
     * Matches any MIME type containing "photoshop". An unknown (null) MIME type gives false.
     */
    private static boolean isPhotoshopFile(String extension) {
        String mimeType = FileTypeChecker.getMimeType(extension);
        return mimeType != null && mimeType.contains("photoshop");
    }

    /**
     * This check and the two below use instanceof, so subclasses of the named type also match.
     */
    public static boolean isAttachLink(AttachInformation attachInfo) {
        return attachInfo instanceof AttachLink;
    }

    public static boolean isCloudAttach(AttachInformation attachInfo) {
        return attachInfo instanceof AttachCloud;
    }

    public static boolean isCloudStockAttach(AttachInformation attachInfo) {
        return attachInfo instanceof AttachCloudStock;
    }

    /**
     * Lowercased so that "PHOTO.JPG" and "photo.jpg" give the same extension for the type checks.
     */
    public static String getExtension(AttachInformation attachInfo) {
        return FileUtils.getExtension(attachInfo.getFullName()).toLowerCase();
    }

    public static boolean isUnsupportedAttachFormat(Context context, AttachInformation attachInfo) {
        return FileTypeChecker.isUnsupportedFormat(getExtension(attachInfo), context);
    }

    /**
     * The count is passed separately from the collection and is not derived from it. An empty
     * collection gives an empty size text, but the count text is still built.
     */
    public static String getAttachmentsLabelText(Context context, int attachesCount, Collection<? extends AttachInformation> attaches) {
        String attachesCountText = getAttachmentsCountText(context, attachesCount);
        String attachSizeText = attaches.isEmpty() ? "" : getFormattedAttachmentsSize(context, attaches);
        return context.getString(R.string.attachments_label, attachesCountText, attachSizeText);
    }

    private static String getFormattedAttachmentsSize(Context context, Collection<? extends AttachInformation> attaches) {
        final long size = getAttachmentsSize(attaches);
        return Attach.getFormattedSize(size, context);
    }

    /**
     * Sums every attachment's byte size into a long.
     */
    private static long getAttachmentsSize(Collection<? extends AttachInformation> attaches) {
        long size = 0;
        for (AttachInformation attach : attaches) {
            size += attach.getFileSizeInBytes();
        }
        return size;
    }

    /**
     * Picks one of three plural forms from the last digits. 1, 21 and 101 take file1; 2–4 and
     * 22–24 take file2; 5, 11–14, 20 and 25 take file5.
     */
    private static String getAttachmentsCountText(Context context, int attachesCount) {
        int filesStrRes;
        // numbers ending in 11..14 take the plural form for many
        int lastTwoDigits = attachesCount % 100;
        boolean isTeen = lastTwoDigits >= 11 && lastTwoDigits <= 14;
        if (attachesCount % 10 > 1 && attachesCount % 10 < 5 && !isTeen) {
            filesStrRes = R.string.mapp_file2;
        } else if (attachesCount % 10 == 1 && !isTeen) {
            filesStrRes = R.string.mapp_file1;
        } else {
            filesStrRes = R.string.mapp_file5;
        }
        return attachesCount + " " + context.getString(filesStrRes);
    }

    /**
     * Holds a single path, and equality and hashing depend on that path alone. A null path would
     * make equals and hashCode throw.
     */
    public static class AttachFileInfo {
        private final String mPath;

        public AttachFileInfo(String path) {
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AttachFileInfo that = (AttachFileInfo) o;
            return mPath.equals(that.mPath);
        }

        @Override
        public int hashCode() {
            return mPath.hashCode();
        }
    }

}
