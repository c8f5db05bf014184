package ru.pelraro.util.push.gcm;

/**
 * The push service answered a registration with an empty token.
 */
public class BadTokenException extends Exception {
    public BadTokenException() {
        super("Push registration gave an empty token");
    }
}
