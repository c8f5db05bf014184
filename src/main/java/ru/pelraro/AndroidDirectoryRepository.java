/*
 * Maps each storage need of the app (logs, temp, caches, stickers, per-account images,
 * attachments, remote files) to an Android directory. The DirectoryLocation enum chooses between
 * external files, external cache, internal cache and internal files. Account folders sit under an
 * "accounts" folder and are named by hashing the login, and message folders by hashing the message
 * id, so raw identifiers do not appear in paths. resolveInside rejects file names that would leave
 * their folder after canonicalisation. isPathRestricted flags paths inside the app's private data
 * unless they were allow-listed first, and getShrinkRequest splits account folders into ones to
 * keep and ones to remove.
 */
package ru.pelraro;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.FileUtils;
import ru.pelraro.utils.HashUtils;

@LogConfig(logTag = "AndroidDirectoryRepository", logLevel = Level.D)
public class AndroidDirectoryRepository extends AttachFileCache {

    private final Context context;

    private final static Log LOG = Log.getLog(AndroidDirectoryRepository.class);
    /**
     * Paths exempted from the private-data check, wrapped in a synchronized set so adds and
     * lookups can come from any thread.
     */
    private final Set<String> allowedPaths;
    /**
     * Parent of the files dir, i.e. the app's private data root on this device.
     */
    private final String dataDirPath;
    /**
     * Conventional private data path built from the package name, checked as well in case it
     * differs from dataDirPath.
     */
    private final String packageDataPath;

    public AndroidDirectoryRepository(Context context) {
        this.context = context;
        allowedPaths = Collections.synchronizedSet(new HashSet<String>());
        this.dataDirPath = this.context.getFilesDir().getParent();
        this.packageDataPath = String.format("/data/data/%s", this.context.getPackageName());
    }

    /**
     * An exact string match in the allow list skips the check; otherwise the canonical path is
     * tested, so ".." segments and symlinks cannot hide a private location. Example: with package
     * a.b, "/sdcard/../data/data/a.b/x" canonicalises to "/data/data/a.b/x" and is restricted. A
     * canonicalisation failure also counts as restricted.
     */
    @Override
    public boolean isPathRestricted(String path) {
        boolean isBad = false;
        if (!allowedPaths.contains(path)) {
            try {
                String canonizedPath = new File(path).getCanonicalPath();
                isBad = canonizedPath.contains(dataDirPath) || canonizedPath.contains(packageDataPath);
            } catch (IOException e) {
                // just in case canonization fails, lets not allow
                // the path
                isBad = true;
            }
        }
        return isBad;
    }

    /**
     * Matching is exact on the string given, not canonicalised, so the same file spelled another
     * way still goes through the check.
     */
    @Override
    public void addAllowedPath(String path) {
        allowedPaths.add(path);
    }

    /**
     * Null when the location cannot supply a directory, e.g. external storage is not mounted.
     */
    @Nullable
    private File getAccountsDir(DirectoryLocation location) {
        return location.getDir(context, "accounts");
    }

    /**
     * Null whenever the accounts folder is null; otherwise the login is hashed into the folder
     * name.
     */
    @Nullable
    private File getAccountDir(@NonNull String login, DirectoryLocation location) {
        File accountsDir = getAccountsDir(location);
        return accountsDir == null ? null : new File(accountsDir, toSafeName(login));
    }

    /**
     * Keeps the attachment folders of the given logins and marks for removal any account folder,
     * in any location, whose name is not the hash of one of them. Example: logins a and b with
     * folders hash(a) and hash(c) on disk give keep = attachment folders of a and b, remove =
     * {hash(c)}. A login whose attachments folder is null because external storage is unavailable
     * still protects its folders by name.
     */
    @Override
    public ShrinkFilesRequest getShrinkRequest(Iterable<String> existsAccounts) {
        Set<File> allAccounts = listAccountFiles();
        Set<File> existsAccountsFiles = new HashSet<>();
        List<String> existsAccountsName = new ArrayList<>();
        for (String login : existsAccounts) {
            File existAccountFile = getAttachmentsDir(login);
            if (existAccountFile != null) {
                existsAccountsFiles.add(existAccountFile);
            }
            existsAccountsName.add(toSafeName(login));
        }
        Set<File> removeAccountFiles = new HashSet<>();
        for (File accountFile : allAccounts) {
            // Compared by folder name only, so a folder with a kept name is kept in every
            // location.
            if (!matchesAnyName(accountFile, existsAccountsName)) {
                removeAccountFiles.add(accountFile);
            }
        }
        return new ShrinkFilesRequest(existsAccountsFiles, removeAccountFiles);
    }

    /**
     * A HashSet removes duplicates where two locations resolve to the same folder, e.g. EXT_CACHE
     * and EXT_OR_INT_CACHE while external storage is mounted. listFiles returns null on an I/O
     * error, and that location is skipped.
     */
    @NonNull
    private Set<File> listAccountFiles() {
        Set<File> files = new HashSet<>();
        DirectoryLocation[] locations = DirectoryLocation.values();
        for (DirectoryLocation location : locations) {
            File dir = getAccountsDir(location);
            if (dir != null && dir.exists()) {
                File[] listAccounts = dir.listFiles();
                if (listAccounts != null) {
                    files.addAll(Arrays.asList(listAccounts));
                }
            }
        }
        return files;
    }

    private boolean matchesAnyName(File f, List<String> allNames) {
        for (String name : allNames) {
            if (f.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs, temp and radar data stay in internal files storage regardless of external storage
     * state.
     */
    @Override
    @NonNull
    public File getLogsDir() {
        return DirectoryLocation.INTERNAL.getDir(context, "logs");
    }

    @Override
    @NonNull
    public File getTempDir() {
        return DirectoryLocation.INTERNAL.getDir(context, "temp");
    }

    /**
     * Shared images, stickers and the sticker cache sit under one "shared" folder in external
     * cache, falling back to internal cache when external is unavailable.
     */
    @Override
    @NonNull
    public File getSharedImagesDir() {
        return new File(DirectoryLocation.EXT_OR_INT_CACHE.getDir(context, "shared"), "images");
    }

    @Override
    @NonNull
    public File getCachedStickersDir() {
        return new File(DirectoryLocation.EXT_OR_INT_CACHE.getDir(context, "shared"), "stickers_cache");
    }

    @Override
    @NonNull
    public File getStickersDir() {
        return new File(DirectoryLocation.EXT_OR_INT_CACHE.getDir(context, "shared"), "stickers");
    }

    /**
     * EXT_OR_INT_CACHE does not yield null, so the account folder here is non-null.
     */
    @Override
    @NonNull
    public File getAccountImagesDir(@NonNull String login) {
        return new File(getAccountDir(login, DirectoryLocation.EXT_OR_INT_CACHE), "images");
    }

    @Override
    @NonNull
    public File getExternalResDir() {
        return DirectoryLocation.EXT_OR_INT_CACHE.getDir(context, "external_res");
    }

    @Override
    @NonNull
    public File getCacheDir() {
        return DirectoryLocation.EXT_OR_INT_CACHE.getDir(context, "images_cache");
    }

    @Override
    public boolean isExternalStorageAvailable() {
        return isExternalStorageMounted(context);
    }

    /**
     * Attachments use external cache only, with no internal fallback, so this is null when
     * external storage is unavailable.
     */
    @Nullable
    @Override
    public File getAttachmentsDir(String login) {
        File accountDir = getAccountDir(login, DirectoryLocation.EXT_CACHE);
        return accountDir != null ? new File(accountDir, "attachments") : null;
    }

    /**
     * Builds the relative path accounts/hash(login)/attachments/hash(messageId)/fileName, the same
     * layout getAttachmentFile uses under external cache. Canonicalising a relative path resolves
     * it against the working directory, so resolveInside still compares both sides alike.
     */
    @Override
    @NonNull
    public File getRelativeAttachmentFile(String login, String messageId, String fileName) {
        File messageDir = new File("accounts" + File.separator + toSafeName(login) + File.separator + "attachments" + File.separator + toSafeName(messageId));
        return resolveInside(messageDir, fileName);
    }

    /**
     * Reuses the given file's path string under external cache; null when external storage is
     * unavailable.
     */
    @Nullable
    @Override
    public File getExternalCacheFile(File internalFile) {
        return DirectoryLocation.EXT_CACHE.getDir(context, internalFile.getPath());
    }

    /**
     * Returns null only when external storage is unavailable; a name that leaves the message
     * folder throws IllegalArgumentException from resolveInside. java.io.File drops the appended
     * trailing separator when normalising, so the returned path has none.
     */
    @Nullable
    @Override
    public File getAttachmentFile(String login, String messageId, String fileName) {
        File attachDir = getAttachmentsDir(login);
        return attachDir != null ? resolveInside(new File(attachDir, toSafeName(messageId)), fileName + File.separator) : null;
    }

    /**
     * Both paths are canonicalised so ".." and symlinks are resolved before comparing. The file
     * must equal the folder or start with the folder plus a separator, which stops a sibling such
     * as "m2" passing as inside "m". Example: folder /x/m with name "../n" gives /x/n and throws;
     * name "a" gives /x/m/a and is returned. An IOException is rethrown as
     * IllegalArgumentException, and the File returned is the uncanonicalised one built from dir
     * and name.
     */
    private static File resolveInside(File dir, String fileName) {
        File file = new File(dir, fileName);
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.equals(dirPath) && !filePath.startsWith(dirPath + File.separator)) {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return file;
    }

    /**
     * Replaces a login or message id with its hash so it forms one path segment; an empty hash
     * result is rejected with IllegalArgumentException.
     */
    private static String toSafeName(@NonNull String name) {
        String hex = HashUtils.hashNonEmpty(name);
        if (TextUtils.isEmpty(hex)) {
            throw new IllegalArgumentException();
        }
        return hex;
    }

    /**
     * Remote files use external files storage, not cache, and this is null when that storage is
     * unavailable.
     */
    @Nullable
    @Override
    public File getRemoteDir(@NonNull String login) {
        File accountDir = getAccountDir(login, DirectoryLocation.EXT_FILE);
        return accountDir == null ? null : new File(accountDir, "remote");
    }

    /**
     * Null when external files storage is unavailable.
     */
    @Nullable
    @Override
    public File getExternalAttachmentsDir() {
        File oldDir = DirectoryLocation.EXT_FILE.getDir(context, "/ext_attachments/");
        if (oldDir != null) {
            return oldDir;
        }
        return oldDir;
    }

    /**
     * Public downloads folder on primary external storage; unlike the other external folders, its
     * mount state is not checked here.
     */
    @Override
    public File getDownloadsDir() {
        return new File(android.os.Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public File getRadarDir() {
        return DirectoryLocation.INTERNAL.getDir(context, "radar");
    }

    private static boolean isExternalStorageMounted(Context context) {
        return FileUtils.isExternalCacheAvailable(context);
    }

    /**
     * Storage roots a folder can be placed under. EXT_FILE and EXT_CACHE return null when storage
     * is not mounted or Android gives no directory; the other three do not return null.
     */
    private enum DirectoryLocation {
        EXT_FILE {
            @Override
            @Nullable
            public File getDir(Context context, String extraPath) {
                if (isExternalStorageMounted(context)) {
                    // getExternalFilesDir can still return null while storage is mounted, so that
                    // case is checked separately.
                    File rootDir = context.getExternalFilesDir(null);
                    return rootDir == null ? null : new File(rootDir, extraPath);
                } else {
                    // Storage not mounted
                    return null;
                }
            }
        },
        EXT_CACHE {
            @Override
            @Nullable
            public File getDir(Context context, String extraPath) {
                if (isExternalStorageMounted(context)) {
                    File externalCacheDir = context.getExternalCacheDir();
                    return externalCacheDir == null ? null : new File(externalCacheDir, extraPath);
                } else {
                    // Storage not mounted
                    return null;
                }
            }
        },
        INT_CACHE {
            @Override
            @NonNull
            public File getDir(Context context, String extraPath) {
                return new File(context.getCacheDir(), extraPath);
            }
        },
        /**
         * Tries external cache first and falls back to internal cache, so it does not return null.
         */
        EXT_OR_INT_CACHE {
            @Override
            @NonNull
            public File getDir(Context context, String extraPath) {
                File externalCache = EXT_CACHE.getDir(context, extraPath);
                return externalCache == null ? INT_CACHE.getDir(context, extraPath) : externalCache;
            }
        },
        INTERNAL {
            @Override
            @NonNull
            public File getDir(Context context, String extraPath) {
                return new File(context.getFilesDir(), extraPath);
            }
        };

        /**
         * Declared nullable because of the external constants; INT_CACHE, EXT_OR_INT_CACHE and
         * INTERNAL narrow it to non-null.
         */
        @Nullable
        public abstract File getDir(Context context, String extraPath);
    }
}
