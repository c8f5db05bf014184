/*
 * Collects written bytes in a ByteArrayOutputStream and hands them back as an array.
 */
package ru.pelraro.mailbox.cmd.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;

/**
 * An output stream into memory whose content can be taken as bytes.
 */
public class ByteBufferStream extends FilterOutputStream {

    private final ByteArrayOutputStream mBuffer;

    public ByteBufferStream(ByteArrayOutputStream buffer) {
        super(buffer);
        mBuffer = buffer;
    }

    public byte[] getBytes() {
        // Returns a new copy of everything written so far, so later writes do not change an array
        // already returned.
        return mBuffer.toByteArray();
    }
}
