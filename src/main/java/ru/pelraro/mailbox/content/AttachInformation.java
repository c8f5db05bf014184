/*
 * The common read-only face of every attachment kind; it is serializable and usable as an adapter
 * item, so one list can hold mixed kinds.
 */
package ru.pelraro.mailbox.content;

import android.net.Uri;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import ru.pelraro.fragments.adapter.AdapterItem;

/**
 * What the attachment views need to know about any kind of attachment (the items of the
 * attachment strips).
 */
public interface AttachInformation extends Serializable, AdapterItem {

    String getFullName();

    long getFileSizeInBytes();

    String getContentType();

    boolean hasThumbnail();

    String getUri();

    /**
     * Drops references to parents before the object is serialized on its own.
     */
    void trimForSerialization();

    UploadType getUploadType();

    /**
     * The cloud kinds in this package ignore the builder and parse their stored link.
     */
    Uri buildUri(Uri.Builder builder) throws UnsupportedEncodingException;
}
