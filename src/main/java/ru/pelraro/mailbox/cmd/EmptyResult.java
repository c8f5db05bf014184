package ru.pelraro.mailbox.cmd;

/**
 * Result of a command that succeeds without data.
 */
public class EmptyResult {
}
