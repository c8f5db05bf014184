/*
 * Results are keyed by command, and Command.equals makes commands of one class with equal params
 * share a single key.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Map;

/**
 * A command that runs several commands and keeps each one's result, in the order they ran.
 */
public interface CommandWithResults {
    Map<Command<?, ?>, Object> getResults();
}
