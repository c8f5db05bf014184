/*
 * Base image downloader that fetches previews with PreviewDownloadCommand into the attachment
 * cache's external resource directory. Unlike CacheImageDownloader, it does not check for an
 * existing file before downloading.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;

import ru.pelraro.AttachFileCache;
import ru.pelraro.mailbox.cmd.server.LoadPreviewCommand;
import ru.pelraro.mailbox.cmd.server.PreviewDownloadCommand;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ResourceImageDownloader")
public class ResourceImageDownloader extends BaseImageDownloader {

    @NonNull
    @Override
    protected PreviewDownloadCommand createDownloadCommand(ImageParameters params, Context context, MailboxContext mailboxContext, FileOutputStream outputStream) {
        LoadPreviewCommand.Params commandParams = new LoadPreviewCommand.Params(mailboxContext, params.getUrl());
        return new PreviewDownloadCommand(outputStream, context, commandParams);
    }

    @NonNull
    @Override
    protected File getCacheDir(Context context) {
        // Files go to the external resource directory, not the cache directory that
        // CachedAvatarLoader reads from.
        return AttachFileCache.from(context).getExternalResDir();
    }
}
