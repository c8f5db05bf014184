/*
 * True for any OK, NOT_MODIFIED included; false for failures and null.
 */
package ru.pelraro.mailbox.cmd.server;

public final class CommandStatusHelper {

    private CommandStatusHelper() {
    }

    public static boolean statusOK(Object result) {
        return result instanceof CommandStatus.OK;
    }
}
