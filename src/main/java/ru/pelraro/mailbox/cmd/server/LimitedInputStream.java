/*
 * Wraps another stream so that only the three-argument read stops returning data once a fixed
 * number of bytes has passed through it. Every other method, including the single-byte and
 * whole-array reads, skip, mark and reset, forwards straight to the wrapped stream and does not
 * count bytes.
 */
package ru.pelraro.mailbox.cmd.server;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {
    private final InputStream source;
    private final long limit;
    /**
     * Counts only bytes returned by the three-argument read; it is compared with limit before each
     * such read.
     */
    private long bytesRead;

    public LimitedInputStream(InputStream source, long limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public void mark(int readLimit) {
        source.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public int read() throws IOException {
        return source.read();
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        return source.read(buffer);
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        int result;
        if (bytesRead >= limit) {
            result = -1;
        } else {
            // Caps the request at the bytes left before the limit. With limit 100 and 90 already
            // read, a request for 64 asks the source for only 10. The cast cannot overflow because
            // the minimum never exceeds the int length.
            result = source.read(buffer, offset, (int) Math.min(length, limit - bytesRead));
            bytesRead += result;
        }
        return result;
    }

    @Override
    public void reset() throws IOException {
        source.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return source.skip(byteCount);
    }
}
