package ru.pelraro.util.bitmapfun.upgrade;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileDescriptor;

import ru.pelraro.util.DecodeBitmapFileMemoryError;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "ImageResizer")
public abstract class ImageResizer {

	private  static  final Log log = Log.getLog(ImageResizer.class);

	/**
	 * Decode and sample down a bitmap from a file to the requested width and
	 * height.
	 * @param filename The full path of the file to decode
	 * @param reqWidth The requested width of the resulting bitmap
	 * @param reqHeight The requested height of the resulting bitmap
	 * @return A bitmap sampled down from the original with the same aspect
	 *         ratio
	 */
	public static Bitmap decodeSampledBitmap(String filename, int reqWidth, int reqHeight) throws DecodeBitmapFileMemoryError.HolderException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight, so sampling can be chosen before any
		// pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inMutable = true;

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Captured before decoding so the diagnostics report the planned sizes even if the decode
		// fails partway.
		final int height = options.outHeight;
		final int width = options.outWidth;
		final int inSampleSize = options.inSampleSize;
		try {
			return BitmapFactory.decodeFile(filename, options);
		} catch (OutOfMemoryError e) {
			DecodeBitmapFileMemoryError.DiagnosticsBuilder builder = new DecodeBitmapFileMemoryError.DiagnosticsBuilder(e);
			builder.appendFileInfo(new File(filename))
					.appendBitmapOptions(height, width, inSampleSize, reqHeight, reqWidth);
			throw new DecodeBitmapFileMemoryError.HolderException(builder);
		}
	}

	/**
	 *  decode from bitmap descriptor
	 * 	@param fileDescriptor bitmap descriptor
	 * 	@param cache bitmap cache that used for getting reusable bmp
	 */
	@NonNull
	public static DecodeResult decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor,
																 BitmapLruCache cache)
			throws DecodeBitmapFileMemoryError.HolderException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A descriptor keeps its read position, so this second read may fail and is caught below,
		// returning an unsuccessful result.
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

		log.v("decodeSampledBitmapFromDescriptor in : w = " + options.outWidth + ", h = " + options.outHeight);

		options.inJustDecodeBounds = false;
		// Descriptor decodes never subsample; the full image is decoded, possibly into a reused
		// bitmap.
		options.inSampleSize = 1;
		setReusableBitmap(options, cache);

		log.v("decodeSampledBitmapFromDescriptor sampleSize = " + options.inSampleSize);
		if (!BitmapMemoryChecker.hasEnoughRam(options)) {
			log.v("Not enough ram to decode bitmap from file");
			return new DecodeResult();
		}
		// Decode bitmap with inSampleSize set
		try {
			return new DecodeResult(BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options));
		} catch (OutOfMemoryError e) {
			DecodeBitmapFileMemoryError.DiagnosticsBuilder builder = new DecodeBitmapFileMemoryError.DiagnosticsBuilder(e);
			builder.appendFileDescriptor(fileDescriptor)
					.appendBitmapOptions(options);
			throw new DecodeBitmapFileMemoryError.HolderException(builder);
		} catch (Exception e) {
			log.e("error: inSampleSize = " + options.inSampleSize + "; out w = " + options.outWidth + ", out h = " + options.outHeight, e);
			return new DecodeResult();
		}
	}


	@TargetApi(11)
	private static boolean setReusableBitmap(BitmapFactory.Options options, BitmapLruCache cache){
		// inBitmap requires a mutable target; when the cache gives no candidate, inMutable stays
		// set anyway.
		options.inMutable = true;
		Bitmap reusableBitmap;
		if (cache != null && (reusableBitmap = cache.getReusableBitmap(options)) != null) {
			options.inBitmap = reusableBitmap;
			return true;
		}
		return false;
	}

	/**
	 * Calculate an inSampleSize for use in a
	 * {@link BitmapFactory.Options} object when decoding
	 * bitmaps using the decode* methods from
	 * {@link BitmapFactory}. The smaller of the rounded height and width
	 * ratios is used and increased while the decoded bitmap would have more
	 * than twice the requested number of pixels.
	 *
	 * @param options An options object with out* params already populated
	 * (run through
	 * a decode* method with inJustDecodeBounds==true
	 * @param reqWidth The requested width of the resulting bitmap
	 * @param reqHeight The requested height of the resulting bitmap
	 * @return The value to be used for inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
	                                         int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int rawHeight = options.outHeight;
		final int rawWidth = options.outWidth;
		log.d("calculateInSampleSize[rawWidht=" + rawWidth + ", rawHeight=" + rawHeight + "]");
		int inSampleSize = 1;

		if (rawHeight > reqHeight || rawWidth > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) rawHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) rawWidth / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive
			// with
			// sample down the image (=larger inSampleSize)

			final float totalPixels = rawWidth * rawHeight;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Grows the sample size until the decoded pixel count is at most twice the request.
			// Example: 4000x1000 to 200x200 gives ratio 5, 160000 pixels over the 80000 cap, so 6
			// and then 7 are tried; 7 gives about 81600, still over, so the result is 8.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Success with a null bitmap means the decoder ran but produced nothing; failure means the
	 * decode was skipped or threw.
	 */
	public static class DecodeResult {
		private Bitmap bitmap;
		private boolean success;

		public DecodeResult(Bitmap bitmap){
			this.bitmap = bitmap;
			success = true;
		}

		public DecodeResult() {
			this.bitmap = null;
			success = false;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public boolean isSuccess() {
			return success;
		}

		@Override
		public int hashCode() {
			return bitmap != null ? bitmap.hashCode() : 0;
		}

		@Override
		public boolean equals(Object o) {
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;

			DecodeResult that = (DecodeResult) o;

			if (bitmap != null ? !bitmap.equals(that.bitmap) : that.bitmap != null) return false;

			return true;
		}
	}
}
