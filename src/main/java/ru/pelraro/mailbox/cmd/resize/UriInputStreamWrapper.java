/*
 * Immutable pairing of a content URI string with the byte offset where the image data begins.
 */
package ru.pelraro.mailbox.cmd.resize;

/**
 * A content URI to read an image from, with the byte offset the image starts at.
 */
public class UriInputStreamWrapper {

    private final String mUri;
    private final long mOffset;

    public UriInputStreamWrapper(String uri, long offset) {
        mUri = uri;
        mOffset = offset;
    }

    public String getUri() {
        return mUri;
    }

    public long getOffset() {
        return mOffset;
    }
}
