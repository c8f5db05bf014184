/*
 * Turns an image request into a pooled bitmap fitted to a target box. loadFromWeb passes the
 * request to fetchBitmap, which downloads in one of two ways. Through an AvatarDownloader, it also
 * collects the etag, expiry, max age and local-avatar flag and saves them with a blocking command.
 * Without one, it uses downloadBitmap over plain HTTP. decodeSampled then decodes twice, first
 * reading only the bounds and then decoding with a sample size, reading the data each time from
 * the downloaded file or from a byte copy of the stream, and finally rescales exactly. An
 * out-of-memory failure travels up as a HolderException and is rebuilt into an error that carries
 * the context.
 */
package ru.pelraro.util.bitmapfun.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.google.api.client.util.IOUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.arbiter.RequestArbiter;
import ru.pelraro.mailbox.cmd.images.SaveImageParametersCommand;
import ru.pelraro.mailbox.cmd.streams.BmpHeaderExtractor;
import ru.pelraro.util.DecodeBitmapFileMemoryError;
import ru.pelraro.util.bitmapfun.upgrade.AvatarDownloader.DownloadResult;
import ru.pelraro.util.bitmapfun.upgrade.BitmapLruCache.PooledBitmap;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.StreamUtils;

@LogConfig(logLevel = Level.D, logTag = "ImageFetcher")
public class ImageFetcher extends BitmapFetcher {

    private static final Log log = Log.getLog(ImageFetcher.class);

    public ImageFetcher(Context context) {
        super(context);
    }

    @Nullable
    private PooledBitmap fetchBitmap(ImageParameters data,
                                     int dataSize,
                                     int dataSizes,
                                     Context optContext,
                                     AvatarDownloader downloader) {
        Date expireDate = null;
        boolean isLocalAvatar = false;
        String etag = null;
        long maxAge = 0;
        DownloadResult downloadResult;
        // Without a context or downloader the request goes straight to HTTP using data.toString(),
        // which returns the url. No cache headers are collected on this path, so etag, maxAge and
        // expireDate keep their defaults.
        if (optContext == null || downloader == null) {
            downloadResult = downloadBitmap(data.toString(), dataSize, dataSizes);
        } else {
            downloadResult = downloader
                    .downloadToStream(data, optContext, dataSize, dataSizes);
            if (downloadResult.isSuccess()) {
                expireDate = downloader.getExpiredDate();
                isLocalAvatar = downloader.isLocalAvatar();
                etag = downloader.getEtag();
                maxAge = downloader.getMaxAge();
            }
        }
        // These setters run on every path, so a failed or direct download resets etag to null and
        // maxAge to 0 on the caller's parameters.
        data.setEtag(etag);
        data.setMaxAge(maxAge);
        log.d("downloadResult = " + downloadResult);
        // expireDate is only set on the downloader path, so optContext is non-null whenever this
        // block runs. get() blocks this thread until the save finishes; a failure is only logged
        // and decoding still goes ahead.
        if (downloadResult.isSuccess() && expireDate != null){
            data.setExpiredDate(expireDate);
            data.setLocalAvatar(isLocalAvatar);
            try {
                new SaveImageParametersCommand(data, optContext).execute(RequestArbiter.fromContext(optContext)).get();
            } catch (InterruptedException | ExecutionException e) {
                log.w("Failed in saving " + this, e);
            }
        }
        try {
            return createBitmapResult(downloadResult, dataSize, dataSizes, data.getUrl());
        } catch (DecodeBitmapFileMemoryError.HolderException e) {
            // The holder gathers diagnostics without a context; building it here attaches
            // optContext and throws the resulting error.
            throw e.getBuilder().build(optContext);
        } finally {
            // Runs whether decoding succeeded, returned null or threw. A downloaded file is
            // deleted only when the download itself failed, because on success the file is passed
            // to the PooledBitmap.
            try {
                downloadResult.getStream().close();
            } catch (IOException e) {
                log.w("Cant close input stream");
            }
            if (!downloadResult.isSuccess() && downloadResult.getFile() != null) {
                if (downloadResult.getFile().delete()) {
                    log.d("file " + downloadResult.getFile() + " was deleted");
                } else {
                    log.d("can't delete file " + downloadResult.getFile());
                }
            }
        }
    }

    @Nullable
    private PooledBitmap createBitmapResult(DownloadResult downloadResult,
                                            int dataSize,
                                            int dataSizes,
                                            String dataUrl)
            throws DecodeBitmapFileMemoryError.HolderException {
        PooledBitmap resultBitmap = null;
        if (downloadResult.isSuccess()) {
            Bitmap bitmap = decodeSampled(downloadResult, dataSize, dataSizes, dataUrl);
            if (bitmap != null) {
                resultBitmap = new PooledBitmap(bitmap, downloadResult.getFile());
            }
        }
        return resultBitmap;
    }

    private Bitmap decodeSampled(DownloadResult downloadResult,
                                 int neededWidth,
                                 int neededHeight,
                                 String dataUrl)
            throws DecodeBitmapFileMemoryError.HolderException {
        // These are declared outside the try so the out-of-memory handler can report how far
        // decoding got; they stay 0 and 1 if the failure came before the bounds were read.
        int width = 0, height = 0;
        int sampleSize = 1;
        int desiredWidth = neededWidth;
        int desiredHeight = neededHeight;
        try {
            // without a file the image is only available from the stream
            byte[] bytes = new byte[0];
            // The bounds pass and the full decode each need the whole image, and a stream can be
            // read only once. So when there is no file, the stream is buffered into bytes that
            // both passes read.
            if (downloadResult.getFile() == null) {
                bytes = readBytes(downloadResult);
            }
            final BitmapFactory.Options rvalue = readBounds(downloadResult, bytes);
            width = rvalue.outWidth;
            height = rvalue.outHeight;

            // resize bitmap if needed.
            double scale = Math.min((double)neededWidth / width, (double)neededHeight / height);
            desiredHeight = (int) (scale * height);
            desiredWidth = (int) (scale * width);

            // decode by options.
            BitmapFactory.Options options = rvalue;
            options.inJustDecodeBounds = false;
            options.inSampleSize = ImageResizer.calculateInSampleSize(options, desiredWidth, desiredHeight);
            sampleSize = options.inSampleSize;
            if (!BitmapMemoryChecker.hasEnoughMemory(options, desiredHeight, desiredWidth)) {
                log.w("Not enough memory to process bitmap " + dataUrl);
                return null;
            }

            Bitmap bitmap = decodeStream(downloadResult, options, bytes);

            // Sampling only shrinks by whole-number factors, so the exact desired size comes from
            // this final rescale.
            return scaleBitmap(bitmap, desiredWidth, desiredHeight);
        } catch (OutOfMemoryError e) {
            DecodeBitmapFileMemoryError.DiagnosticsBuilder builder = new DecodeBitmapFileMemoryError.DiagnosticsBuilder(e);
            builder.appendImageBytes(readBytes(downloadResult).length)
                    .appendBitmapOptions(height, width, sampleSize, desiredHeight, desiredWidth);
            throw new DecodeBitmapFileMemoryError.HolderException(builder);
        }
    }

    private Bitmap scaleBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        // createScaledBitmap may return the same instance when no scaling is needed, so the source
        // is recycled only when a new bitmap was made.
        if (null != bitmap && desiredWidth > 0 && desiredHeight > 0) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
            if (bitmap != scaledBitmap) {
                bitmap.recycle();
            }
            bitmap = scaledBitmap;
        }
        return bitmap;
    }

    @Nullable
    private Bitmap decodeStream(DownloadResult downloadResult, BitmapFactory.Options options, byte[] bytes) {
        FileInputStream fileInputStream = null;
        try {
            // Each call reopens the file, so readBounds and the later decode both start from the
            // beginning. Without a file, the shared byte array is decoded instead. An IOException
            // is logged and gives null.
            if (downloadResult.getFile() == null) {
                return (BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
            }
            fileInputStream = new FileInputStream(downloadResult.getFile());
            return BitmapFactory.decodeStream(fileInputStream, new Rect(), options);
        } catch (IOException e) {
            log.d("error", e);
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
        return null;
    }

    private BitmapFactory.Options readBounds(DownloadResult downloadResult, byte[] bytes) {
        BitmapFactory.Options rvalue = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight, which is why the return value of decodeStream is ignored.
        rvalue.inJustDecodeBounds = true;
        decodeStream(downloadResult, rvalue, bytes);
        return rvalue;
    }

    private byte[] readBytes(DownloadResult downloadResult) {
        byte[] bytes;
        try {
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            IOUtils.copy(downloadResult.getStream(), os);
            bytes = os.toByteArray();
        } catch (IOException e) {
            bytes = new byte[0];
        }
        return bytes;
    }

    @Override
    @Nullable
    protected PooledBitmap loadFromWeb(ImageParameters data, int width, int height,
            Context context, AvatarDownloader downloader) {
        // Logs the cache validators the parameters hold before fetchBitmap overwrites them.
        log.d(String.format("etag. load image from web: etag=%s, expireDate=%s, maxAge=%s url=%s",
                data.getEtag(), data.getExpiredDate(), data.getMaxAge(), data.getUrl()));
        return fetchBitmap(data, width, height, context, downloader);
    }

    /**
     * Downloads the image from the given url. When both sizes are equal the image
     * is cropped to a centered square; the result is re-encoded as PNG.
     * @return the download result, a failed one on I/O errors
     */
    public DownloadResult downloadBitmap(String url, int dataSize, int dataSizes) {
        HttpURLConnection urlConnection = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BufferedOutputStream out = null;
        // The PNG bytes written into this buffer become the result stream, exposed through the
        // extractor's input stream.
        BmpHeaderExtractor bmpHeaderExtractor = new BmpHeaderExtractor(byteArrayOutputStream);
        BufferedInputStream in = null;

        try {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null){
	            // Crops to a square only when both requested sizes are equal. E.g. a 300x200 image
	            // starts at x = (300-200)/2 = 50 and becomes 200x200; a square image is left
	            // unchanged.
	            if(dataSize == dataSizes && bitmap.getWidth() > bitmap.getHeight()) {
	                bitmap = Bitmap.createBitmap(bitmap,
	                        ((bitmap.getWidth() - bitmap.getHeight()) / 2), 0,
	                        bitmap.getHeight(), bitmap.getHeight());
	            }else if(dataSize == dataSizes && bitmap.getHeight() > bitmap.getWidth()) {
	                bitmap = Bitmap.createBitmap(bitmap,0,
	                        ((bitmap.getHeight() - bitmap.getWidth()) / 2),
	                        bitmap.getWidth(), bitmap.getWidth());
	            }
	            out = new BufferedOutputStream(byteArrayOutputStream, 8 * 1024);
	            // PNG is lossless, so Android ignores the quality argument.
	            bitmap.compress(Bitmap.CompressFormat.PNG, 99, out);

			}else{
	            log.w("Can't decode bitmap see log output for details. Bitmap url " + url);
			}

            // Flushing moves the buffered PNG bytes into the byte buffer before the extractor's
            // stream is handed out.
            if (out != null){
                out.flush();
            }

            // A bitmap that could not be decoded is a failed download.
            return bitmap != null ? new DownloadResult(true, bmpHeaderExtractor.getInputStream()) : DownloadResult.failure();

        } catch (final IOException e) {
            log.e("Error in downloadBitmap - ", e);
        } finally {
            // Closing errors are ignored so that the connection is still disconnected.
            try{
                if (out != null)
                    out.close();
                if (bmpHeaderExtractor != null)
                    bmpHeaderExtractor.close();
                if (in != null)
                    in.close();
            } catch (final IOException ignored) {
            }
            if (urlConnection != null){
                urlConnection.disconnect();
            }
        }
        // Reached only after an IOException, which was logged above.
        return DownloadResult.failure();
    }
}
