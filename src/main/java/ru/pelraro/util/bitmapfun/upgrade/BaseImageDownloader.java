/*
 * Downloads a preview by running the subclass's command through the request arbiter and waiting
 * for its result. The command writes into a file named by the parameters' key, in the subclass's
 * cache directory. On success the file is reopened and returned with the result. On any failure
 * the partial file is deleted and a failure result is given. The caching hints report nothing: no
 * expiry, zero max age and no ETag.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.server.CommandStatusHelper;
import ru.pelraro.mailbox.cmd.server.PreviewDownloadCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.StreamUtils;

/**
 * Downloads a preview with the current account's session into a file named by the parameters'
 * key in the subclass's directory, and reads it from there.
 */
@LogConfig(logLevel = Level.D, logTag = "BaseImageDownloader")
public abstract class BaseImageDownloader implements AvatarDownloader {
    private static final Log LOG = Log.getLog(BaseImageDownloader.class);

    @Override
    public DownloadResult downloadToStream(ImageParameters parameters, Context context, int reqWidth, int reqHeight) {
        File directory = getCacheDir(context);
        // A directory that is missing and cannot be created fails at once, before any network
        // work.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return DownloadResult.failure();
        }
        File file = new File(directory, parameters.getKey());
        MailboxContext mailboxContext = CommonDataManager.from(context).getMailboxContext();
        FileOutputStream output = null;
        boolean stored = false;
        try {
            output = new FileOutputStream(file);
            Object result = createDownloadCommand(parameters, context, mailboxContext, output)
                    .execute(RequestArbiter.fromContext(context)).get();
            stored = CommandStatusHelper.statusOK(result);
        } catch (IOException | ExecutionException e) {
            LOG.w("Cannot download preview " + parameters.getUrl(), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller's thread still sees it; the download
            // counts as failed.
            Thread.currentThread().interrupt();
        } finally {
            // The output is closed in every case, before the file is read or deleted.
            StreamUtils.closeQuietly(output);
        }
        if (!stored) {
            // Deleting keeps a partly written file from staying under the key.
            file.delete();
            return DownloadResult.failure();
        }
        try {
            // The stream is left open for the caller to close.
            return new DownloadResult(true, new FileInputStream(file), file);
        } catch (IOException e) {
            return DownloadResult.failure();
        }
    }

    @NonNull
    protected abstract PreviewDownloadCommand createDownloadCommand(ImageParameters params, Context context, MailboxContext mailboxContext, FileOutputStream outputStream);

    @NonNull
    protected abstract File getCacheDir(Context context);

    @Nullable
    @Override
    public Date getExpiredDate() {
        return null;
    }

    @Override
    public boolean isLocalAvatar() {
        return false;
    }

    @Override
    public long getMaxAge() {
        return 0;
    }

    @Nullable
    @Override
    public String getEtag() {
        return null;
    }
}
