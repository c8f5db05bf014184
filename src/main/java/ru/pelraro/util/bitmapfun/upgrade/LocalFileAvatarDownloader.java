package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Reads an image that is on the device: a file path, or a file:// or content:// uri.
 */
@LogConfig(logLevel = Level.D, logTag = "LocalFileAvatarDownloader")
public class LocalFileAvatarDownloader implements AvatarDownloader {
    private static final Log LOG = Log.getLog(LocalFileAvatarDownloader.class);

    @Override
    public DownloadResult downloadToStream(ImageParameters params, Context context, int width, int height) {
        String location = params.getUrl();
        if (location == null) {
            return DownloadResult.failure();
        }
        try {
            File file = new File(location);
            if (file.isFile()) {
                return new DownloadResult(true, new FileInputStream(file), file);
            }
            InputStream input = context.getContentResolver().openInputStream(Uri.parse(location));
            return input != null ? new DownloadResult(true, input) : DownloadResult.failure();
        } catch (FileNotFoundException | SecurityException e) {
            LOG.w("Cannot read " + location, e);
            return DownloadResult.failure();
        }
    }

    @Nullable
    @Override
    public Date getExpiredDate() {
        return null;
    }

    @Override
    public boolean isLocalAvatar() {
        return true;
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
