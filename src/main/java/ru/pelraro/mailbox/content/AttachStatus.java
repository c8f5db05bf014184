/*
 * Two counters per attachment, one for requests and one for downloads, each read by a getter and
 * raised by an increment call.
 */
package ru.pelraro.mailbox.content;

/**
 * How often a prefetchable attachment was asked for and downloaded.
 */
public interface AttachStatus {

    int getTimesRequested();

    void incrementRequested();

    int getTimesDownloaded();

    void incrementDownloaded();
}
