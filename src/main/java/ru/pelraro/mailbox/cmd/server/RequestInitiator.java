/*
 * Maps each initiator to the text sent for it, so renaming a constant does not change the
 * parameter value on the wire.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Who asked for a request: the user on screen or a background job. Sent to the server as a query
 * parameter.
 */
public enum RequestInitiator {
    STANDARD("user"),
    BACKGROUND("background");

    private final String mParamValue;

    RequestInitiator(String paramValue) {
        mParamValue = paramValue;
    }

    public String getParamValue() {
        return mParamValue;
    }
}
