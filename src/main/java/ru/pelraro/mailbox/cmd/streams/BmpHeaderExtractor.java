/*
 * Wraps a byte output stream so that what was written to it can be read back. Closing this object
 * closes the wrapped stream.
 */
package ru.pelraro.mailbox.cmd.streams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands the bytes an image was encoded into back as a stream to read from.
 */
public class BmpHeaderExtractor implements Closeable {

    private final ByteArrayOutputStream mOutput;

    public BmpHeaderExtractor(ByteArrayOutputStream output) {
        mOutput = output;
    }

    /**
     * The bytes written so far; later writes do not show in it.
     */
    public InputStream getInputStream() {
        // toByteArray copies the buffer, so each call returns a separate stream that starts at the
        // first byte.
        return new ByteArrayInputStream(mOutput.toByteArray());
    }

    @Override
    public void close() throws IOException {
        mOutput.close();
    }
}
