/*
 * A CancellationException subtype, so any catch for CancellationException also catches it; it
 * always carries the same fixed message.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.CancellationException;

/**
 * Thrown by get() of a command's future when the command was cancelled.
 */
public class CancelledException extends CancellationException {
    private static final long serialVersionUID = 2937446452306934981L;

    public CancelledException() {
        super("Command was cancelled");
    }
}
