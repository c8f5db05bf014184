/*
 * Lets a running piece of work be stopped; Command.Task forwards it to its command.
 */
package ru.pelraro.mailbox.cmd;

public interface Cancelable {
    void cancel();
}
