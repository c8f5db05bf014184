/*
 * Abstract locator of the app's storage directories, looked up through from() in the Locator,
 * where MailApplication registers an AndroidDirectoryRepository before logging starts. Concrete
 * subclasses supply every directory, and the few concrete methods here build on them. The
 * per-account cache directory is the parent of the account images directory, and prefetch paths
 * fall back from attachment storage to the temporary directory. isPathRestricted also backs the
 * Checker registered beside it.
 */
package ru.pelraro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.Collections;
import java.util.Set;

import ru.pelraro.utils.Locator;

/**
 * Where the app keeps its files: per-account attachment, image and remote directories, logs,
 * temporary files, shared images and stickers, and the prefetched attachments of messages.
 */
public abstract class AttachFileCache {

    public static AttachFileCache from(Context context) {
        return Locator.from(context).locate(AttachFileCache.class);
    }

    public abstract boolean isPathRestricted(String path);

    public abstract void addAllowedPath(String path);

    public abstract ShrinkFilesRequest getShrinkRequest(Iterable<String> existsAccounts);

    @NonNull
    public abstract File getLogsDir();

    @NonNull
    public abstract File getTempDir();

    @NonNull
    public abstract File getSharedImagesDir();

    @NonNull
    public abstract File getCachedStickersDir();

    @NonNull
    public abstract File getStickersDir();

    @NonNull
    public abstract File getAccountImagesDir(@NonNull String login);

    @NonNull
    public abstract File getExternalResDir();

    /**
     * The disk cache of downloaded images that belong to no account.
     */
    @NonNull
    public abstract File getCacheDir();

    public abstract boolean isExternalStorageAvailable();

    @Nullable
    public abstract File getAttachmentsDir(String login);

    @NonNull
    public abstract File getRelativeAttachmentFile(String login, String messageId, String fileName);

    @Nullable
    public abstract File getExternalCacheFile(File internalFile);

    @Nullable
    public abstract File getAttachmentFile(String login, String messageId, String fileName);

    @Nullable
    public abstract File getRemoteDir(@NonNull String login);

    @Nullable
    public abstract File getExternalAttachmentsDir();

    public abstract File getDownloadsDir();

    public abstract File getRadarDir();

    /**
     * The cache directory of one account, holding its images.
     */
    @NonNull
    public File getCacheDir(@NonNull String login) {
        // No directory is created here; the result is only the parent path of whatever
        // getAccountImagesDir returns.
        return getAccountImagesDir(login).getParentFile();
    }

    /**
     * The directory that takes the prefetched attachments of one message: the sender's directory
     * (by hash) in the account's attachments, then the message id, as From146To147 lays them out;
     * in the temporary directory when external storage is missing.
     */
    @NonNull
    public File getPrefetchFile(String login, String from, String messageId) {
        // A null from getAttachmentFile selects the fallback: the same relative path, as
        // getRelativeAttachmentFile builds it with the sender and message id in its second and
        // third places, re-rooted under getTempDir().
        File file = getAttachmentFile(login, from, messageId);
        return file != null ? file : new File(getTempDir(), getRelativeAttachmentFile(login, from, messageId).getPath());
    }

    @Nullable
    public File findPrefetchedFile(String login, String from, String messageId) {
        // Resolves the path through getPrefetchFile first, then applies the existence test below.
        return findPrefetchedFile(getPrefetchFile(login, from, messageId));
    }

    @Nullable
    public File findPrefetchedFile(File file) {
        // Gives null rather than a non-existent File, so a non-null result always names a file
        // that existed at the moment of the check.
        return file.exists() ? file : null;
    }

    /**
     * The account directories to keep (the accounts still there) and the ones to delete.
     */
    public static class ShrinkFilesRequest {

        private final Set<File> mExistingFiles;
        private final Set<File> mRemovedFiles;

        public ShrinkFilesRequest(Set<File> existingFiles, Set<File> removedFiles) {
            // Collections.unmodifiableSet gives read-only views, so callers cannot change the sets
            // through this request, but later changes made to the passed sets still show through.
            mExistingFiles = Collections.unmodifiableSet(existingFiles);
            mRemovedFiles = Collections.unmodifiableSet(removedFiles);
        }

        public Set<File> getRemovedFiles() {
            return mRemovedFiles;
        }
    }
}
