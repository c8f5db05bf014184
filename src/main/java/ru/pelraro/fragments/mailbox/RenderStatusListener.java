/*
 * Callbacks that carry a rendered message's height, once when it is computed and once when loading
 * ends.
 */
package ru.pelraro.fragments.mailbox;

/**
 * Hears the height of a message rendered in a web view, in device pixels.
 */
public interface RenderStatusListener {

    void onHeightComputed(int height);

    void onMessageLoaded(int height);
}
