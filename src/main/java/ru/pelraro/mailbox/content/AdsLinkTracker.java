/*
 * Opens a URL and returns a tracker, so calls can be chained.
 */
package ru.pelraro.mailbox.content;

public interface AdsLinkTracker {
    AdsLinkTracker open(String url);
}
