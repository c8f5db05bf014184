package ru.pelraro.util.bitmapfun.upgrade;

import android.graphics.BitmapFactory;

/**
 * Tells whether a bitmap of the given size fits in what is left of the heap.
 */
final class BitmapMemoryChecker {
    private static final int BYTES_PER_PIXEL = 4;

    private BitmapMemoryChecker() {
    }

    private static long availableBytes() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    /**
     * For a decode to the given size (pixels) after sampling with the options' inSampleSize.
     */
    static boolean hasEnoughMemory(BitmapFactory.Options options, int height, int width) {
        int sample = Math.max(1, options.inSampleSize);
        long decoded = (long) (options.outWidth / sample) * (options.outHeight / sample) * BYTES_PER_PIXEL;
        long scaled = (long) width * height * BYTES_PER_PIXEL;
        return decoded + scaled < availableBytes();
    }

    /**
     * For a decode of the whole image described by the options.
     */
    static boolean hasEnoughRam(BitmapFactory.Options options) {
        int sample = Math.max(1, options.inSampleSize);
        return (long) (options.outWidth / sample) * (options.outHeight / sample) * BYTES_PER_PIXEL < availableBytes();
    }
}
