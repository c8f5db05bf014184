/*
 * Declares the Type and Location enums, both serializable, nested in this interface.
 */
package ru.pelraro.mailbox.content;

import java.io.Serializable;

public interface Advertising {
    enum Type implements Serializable{
        BANNERS, INTERSTITIAL;
    }

    enum Location implements Serializable {
        FOLDER, THREAD, SPLASH, READ, SEND, MSG_BODY, MESSAGE, MESSAGEBELOW;
    }
}
