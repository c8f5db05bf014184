/*
 * Wraps an OutOfMemoryError from bitmap decoding in an error whose message lists what was being
 * decoded and the memory state. DiagnosticsBuilder collects "key=value; " pieces in call order,
 * and build appends the heap figures and, when there is a context, the memory class.
 * HolderException lets code that has no context carry the builder up as a checked exception, until
 * a caller with a context calls build and throws the result.
 */
package ru.pelraro.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileDescriptor;

/**
 * Out of memory while decoding a bitmap, with what was decoded and how much memory there was.
 */
public class DecodeBitmapFileMemoryError extends OutOfMemoryError {

    /**
     * Private, so instances come only from DiagnosticsBuilder.build.
     */
    private DecodeBitmapFileMemoryError(String diagnostics, OutOfMemoryError cause) {
        super(diagnostics);
        // The original error is kept as the cause, so its stack trace stays in reports next to the
        // diagnostics message.
        initCause(cause);
    }

    public static class DiagnosticsBuilder {
        private final OutOfMemoryError mCause;
        private final StringBuilder mText = new StringBuilder();

        public DiagnosticsBuilder(OutOfMemoryError cause) {
            mCause = cause;
        }

        public DiagnosticsBuilder appendFileInfo(File file) {
            // File.length() is 0 for a file that does not exist, so a missing file shows as
            // length=0.
            mText.append("file=").append(file.getAbsolutePath()).append(" length=").append(file.length()).append("; ");
            return this;
        }

        public DiagnosticsBuilder appendFileDescriptor(FileDescriptor descriptor) {
            mText.append("descriptor=").append(descriptor).append("; ");
            return this;
        }

        public DiagnosticsBuilder appendImageBytes(int count) {
            mText.append("bytes=").append(count).append("; ");
            return this;
        }

        public DiagnosticsBuilder appendBitmapOptions(int height, int width, int sampleSize, int requestedHeight, int requestedWidth) {
            mText.append("size=").append(width).append('x').append(height)
                    .append(" sample=").append(sampleSize)
                    .append(" requested=").append(requestedWidth).append('x').append(requestedHeight).append("; ");
            return this;
        }

        public DiagnosticsBuilder appendBitmapOptions(BitmapFactory.Options options) {
            // Options hold only the decoded bounds and sample size, so the requested size is
            // written as 0x0.
            return appendBitmapOptions(options.outHeight, options.outWidth, options.inSampleSize, 0, 0);
        }

        public DecodeBitmapFileMemoryError build(Context context) {
            Runtime runtime = Runtime.getRuntime();
            // Used heap is total minus free memory; max is the most the VM will try to use.
            mText.append("heap used=").append(runtime.totalMemory() - runtime.freeMemory())
                    .append(" max=").append(runtime.maxMemory());
            // A null context only leaves out the memoryClass part.
            ActivityManager manager = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
            if (manager != null) {
                mText.append(" memoryClass=").append(manager.getMemoryClass());
            }
            return new DecodeBitmapFileMemoryError(mText.toString(), mCause);
        }
    }

    /**
     * Carries the diagnostics up to where a context can finish them.
     */
    public static class HolderException extends Exception {
        private final DiagnosticsBuilder mBuilder;

        public HolderException(DiagnosticsBuilder builder) {
            super(builder.mCause);
            mBuilder = builder;
        }

        public DiagnosticsBuilder getBuilder() {
            return mBuilder;
        }
    }
}
