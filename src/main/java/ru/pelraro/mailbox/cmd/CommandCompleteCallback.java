/*
 * Receives only the command, not its result; getResult on the command gives that.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Told when a submitted command (or group) has finished.
 */
public interface CommandCompleteCallback {
    void onCommandComplete(Command<?, ?> command);
}
