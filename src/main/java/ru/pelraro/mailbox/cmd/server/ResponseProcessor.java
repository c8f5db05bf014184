/*
 * Pairs one answer with the command's callback. In process, subclasses choose which callback
 * method builds the status, success or bad session, or build a status themselves.
 */
package ru.pelraro.mailbox.cmd.server;

/**
 * Turns one server answer into a command status.
 */
public abstract class ResponseProcessor {

    private final NetworkCommand.Response mResponse;
    private final NetworkCommand.Callback mCallback;

    public ResponseProcessor(NetworkCommand.Response response, NetworkCommand.Callback callback) {
        mResponse = response;
        mCallback = callback;
    }

    public NetworkCommand.Response getResponse() {
        return mResponse;
    }

    public NetworkCommand.Callback getCallback() {
        return mCallback;
    }

    public abstract CommandStatus<?> process();
}
