/*
 * Contract through which callbacks hear when an opened message's external images are shown or
 * hidden; isLoaded reports their state.
 */
package ru.pelraro.fragments.mailbox;

/**
 * Loads the external images of an opened message on request and tells its callbacks when they
 * are shown or hidden.
 */
public interface ImageLoader {

    void register(Callback callback);

    void unregister(Callback callback);

    boolean isLoaded();

    interface Callback {
        void onShow();

        void onHide();
    }
}
