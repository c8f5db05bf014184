/*
 * Per-account image loader built on ImageFetcher. Each public load method wraps its address in
 * ImageParameters, picks an AvatarDownloader and a target, and hands them to loadBitmap. Content
 * URIs are decoded and recompressed locally; remote and local addresses use the default or
 * local-file downloaders. Avatars go through showAvatar, which builds an address with
 * AvatarUrlCreator unless a link is supplied. avatarSize, read once from resources, is both the
 * requested width and height for avatars. The command factories give LoadAvatarCommand,
 * FetchAvatarCommand and StoreAvatarCommand this loader's memory cache and account.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.my.mail.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.avatar.FetchAvatarCommand;
import ru.pelraro.mailbox.cmd.avatar.LoadAvatarCommand;
import ru.pelraro.mailbox.cmd.avatar.StoreAvatarCommand;
import ru.pelraro.mailbox.cmd.io.ByteBufferStream;
import ru.pelraro.mailbox.cmd.resize.ImageResizeUtils;
import ru.pelraro.mailbox.cmd.resize.UriInputStreamWrapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.StreamUtils;

@LogConfig(logLevel = Level.D, logTag = "MailImageLoader")
public class MailImageLoader extends ImageFetcher {

    final static Log log = Log.getLog(MailImageLoader.class);
    /**
     * Pixel size from R.dimen.default_avatar_size, fixed for the loader's lifetime.
     */
    private final int avatarSize;
    /**
     * Put into every avatar request's parameters and passed to each avatar command.
     */
    private final String account;
    /**
     * Stays null until setLoadingBitmap is called.
     */
    private Bitmap loadingBitmap;

    public MailImageLoader(Context context, String account) {
        super(context);
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.default_avatar_size);
        this.account = account;
    }

    public void setLoadingBitmap(Bitmap bitmap) {
        loadingBitmap = bitmap;
    }

    public void loadContentUri(String uri, final ImageViewTarget target, int width, int height, Context context) {
        final AvatarDownloader avatarDownloader = new AvatarDownloader() {
            @Override
            public DownloadResult downloadToStream(ImageParameters params, Context context, int width, int height) {
                log.d("loadImageByContentUri loadImageByContentUri start");
                ByteBufferStream gos = createStream();
                try {
                    // Reads only the bounds first, so that the sample size for width and height is
                    // chosen before any pixels are decoded.
                    UriInputStreamWrapper stream = new UriInputStreamWrapper(params.toString(), 0);
                    BitmapFactory.Options options = ImageResizeUtils.readBitmapOptions(stream, context);
                    options.inSampleSize = ImageResizer.calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    // A second stream from the content resolver does the real decode; it is closed
                    // in finally even if decoding throws.
                    InputStream input = context.getContentResolver().openInputStream(Uri.parse(params.toString()));
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                    } finally {
                        if (input != null) {
                            input.close();
                        }
                    }
                    if (bitmap == null) {
                        return DownloadResult.failure();
                    }
                    // Recompresses to JPEG at quality 80 in memory; the bytes are returned, not
                    // the bitmap.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, gos);
                    return new DownloadResult(true, gos.getBytes());
                } catch (IOException ignored) {
                } finally {
                    StreamUtils.closeQuietly(gos);
                }
                return DownloadResult.failure();
            }

            private ByteBufferStream createStream() {
                return new ByteBufferStream(new ByteArrayOutputStream());
            }

            @Override
            public Date getExpiredDate() {
                // No expiry date, max age 0 and no ETag, so the result carries no freshness
                // information.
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

            @Override
            public String getEtag() {
                return null;
            }
        };
        loadBitmap(new ImageParameters(uri), target, width, height, avatarDownloader, context);
    }

    public void loadRemote(String url, ImageViewTarget target, int width, int height, Context context) {
        loadBitmap(new ImageParameters(url), target, width, height, new DefaultAvatarDownloader(), context);
    }

    public void loadCached(String url, ImageViewTarget target, int width, int height, Context context) {
        // Uses the same downloader as loadLocal.
        loadBitmap(new ImageParameters(url), target, width, height, new LocalFileAvatarDownloader(), context);
    }

    public void loadLocal(String url, ImageViewTarget target, int width, int height, Context context) {
        loadBitmap(new ImageParameters(url), target, width, height, new LocalFileAvatarDownloader(), context);
    }

    public void loadIntoView(ImageView imageView, String url, int size, Context context, int placeHolderResource) {
        // size serves for the parameters and as both the requested width and height.
        ImageParameters parameters = new ImageParameters(url, size);
        ImageViewTarget target = new ImageViewTarget(imageView);
        target.setPlaceholder(placeHolderResource);
        loadBitmap(parameters, target, size, size, new DefaultAvatarDownloader(), context);
    }

    public void loadWithDownloader(Context context, ImageViewTarget target, String uri, int size, AvatarDownloader downloader) {
        ImageParameters parameters = new ImageParameters(uri, size);
        loadBitmap(parameters, target, size, size, downloader, context);
    }

    public void loadAvatarToTarget(ImageView imageView, String url, String email, Context context, ImageViewTarget target) {
        target.setPlaceholder(defaultBitmap);
        target.setPlaceholder(R.drawable.avatar);
        showAvatar(imageView, url, email, context, null, target);
    }

    public void loadAvatar(ImageView imageView, String url, String email, Context context) {
        loadAvatarDefault(imageView, url, email, context, null);
    }

    public void loadAvatarWithUrl(ImageView imageView, String url, String email, Context context, String avatarLink) {
        loadAvatarDefault(imageView, url, email, context, avatarLink);
    }

    public void loadAvatarWithTarget(ImageView imageView, String email, String name, Context context,  @Nullable String avatarLink) {
        // The default bitmap becomes the target's placeholder, and loadingBitmap becomes its error
        // picture.
        AvatarTarget target = new AvatarTarget(imageView, defaultBitmap, loadingBitmap);
        loadAvatarInto(imageView, email, name, context, avatarLink, target);
    }

    public void loadAvatarInto(ImageView imageView, String email, String name, Context context,  @Nullable String avatarLink, AvatarTarget target) {
        showAvatar(imageView, email, name, context, avatarLink, target);
    }

    private void loadAvatarDefault(ImageView imageView, String url, String email, Context context, @Nullable String avatarLink) {
        ImageViewTarget target = new ImageViewTarget(imageView);
        target.setPlaceholder(defaultBitmap);
        target.setPlaceholder(R.drawable.avatar);
        showAvatar(imageView, url, email, context, avatarLink, target);
    }

    private void showAvatar(ImageView imageView, String url, String email, Context context, @Nullable String avatarLink, ImageTarget target) {
        // A null context does nothing: the view and the target are left as they are.
        if (context != null) {
            String avatarUrlCreator;
            if (avatarLink == null) {
                avatarUrlCreator = AvatarUrlCreator.createUrl(context, url, email, getAvatarSize());
                if (avatarUrlCreator == null) {
                    // no avatar address can be built, show the default picture
                    imageView.setImageDrawable(new BitmapDrawable(resources, defaultBitmap));
                    // Returns without loading, so the target receives no callback.
                    return;
                }
            } else {
                avatarUrlCreator = avatarLink;
            }
            // Carries the address, the caller's url and email, avatarSize and this loader's
            // account; AvatarParamsDownloader gets the same parameters.
            ImageParameters parameters = new ImageParameters(avatarUrlCreator, url, email, avatarSize, account);
            loadBitmap(parameters, target, avatarSize, avatarSize, new AvatarParamsDownloader(parameters), context);
        }
    }

    public BitmapDrawable getAvatarDrawable(String url, String email, Context context) {
        String uri = AvatarUrlCreator.createUrl(context, url, email, avatarSize);
        // Unlike showAvatar, an empty address also stops here, and the result is null rather than
        // a default drawable.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        ImageParameters parameters = new ImageParameters(uri, url, email, avatarSize, account);
        // Loads synchronously, with the same downloader and size as showAvatar.
        return loadDrawable(parameters, avatarSize, avatarSize, new AvatarParamsDownloader(parameters), context);
    }

    public int getAvatarSize() {
        return avatarSize;
    }

    public Command createLoadAvatarCommand(Context context) {
        return new LoadAvatarCommand(context, getMemoryCache(), account);
    }

    public Command createFetchAvatarCommand(Context context) {
        FetchAvatarCommand.Params params = new FetchAvatarCommand.Params(getMemoryCache(), account);
        return new FetchAvatarCommand(context, params);
    }

    public Command createStoreAvatarCommand(Context context) {
        return new StoreAvatarCommand(context, new StoreAvatarCommand.Params(account, getMemoryCache()));
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public Bitmap getDefaultBitmap() {
        // Inherited bitmap that showAvatar puts on the view when no address can be built.
        return defaultBitmap;
    }
}
