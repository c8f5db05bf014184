/*
 * Serves previews from a file in the attachment cache when one already exists under the request
 * key; otherwise it falls back to the base download. The file name is ImageParameters.getKey().
 * CachedAvatarLoader.getCacheFile must build the same path, or its size lookup and synchronous
 * reads will miss these files.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import ru.pelraro.AttachFileCache;
import ru.pelraro.mailbox.cmd.server.LoadPreviewCommand;
import ru.pelraro.mailbox.cmd.server.PreviewDownloadCommand;
import ru.pelraro.mailbox.cmd.server.PreviewStoreCommand;
import ru.pelraro.mailbox.content.MailboxContext;

public class CacheImageDownloader extends BaseImageDownloader {

    @Override
    public AvatarDownloader.DownloadResult downloadToStream(ImageParameters parameters, Context context, int reqWidth, int reqHeight) {
        File cacheFile = getCacheFile(context, parameters);
        // A hit returns an open FileInputStream, which the consumer must close. If the file
        // vanishes between exists and open, the FileNotFoundException is swallowed and the normal
        // download runs.
        if (cacheFile.exists()) {
            try {
                return new AvatarDownloader.DownloadResult(true, new FileInputStream(cacheFile), cacheFile);
            } catch (FileNotFoundException e) {
            }
        }
        return super.downloadToStream(parameters, context, reqWidth, reqHeight);
    }

    protected File getCacheFile(Context context, ImageParameters parameters) {
        File parent = getCacheDir(context);
        return new File(parent, parameters.getKey());
    }

    @NonNull
    @Override
    protected PreviewDownloadCommand createDownloadCommand(ImageParameters params, Context context, MailboxContext mailboxContext, FileOutputStream outputStream) {
        LoadPreviewCommand.Params commandParams = new LoadPreviewCommand.Params(mailboxContext, params.getUrl());
        // Uses the store variant of the preview command, where ResourceImageDownloader uses
        // PreviewDownloadCommand.
        return new PreviewStoreCommand(outputStream, context, commandParams);
    }

    @NonNull
    @Override
    protected File getCacheDir(Context context) {
        return AttachFileCache.from(context).getCacheDir();
    }
}
