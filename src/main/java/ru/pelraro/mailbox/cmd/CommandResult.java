package ru.pelraro.mailbox.cmd;

/**
 * Result of a request whose answer carries no data.
 */
public class CommandResult {
}
