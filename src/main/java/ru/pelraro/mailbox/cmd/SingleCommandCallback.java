package ru.pelraro.mailbox.cmd;

/**
 * Told of each single command of a submitted group as it finishes, with its result.
 */
public interface SingleCommandCallback {
    <Result> void onSingleComplete(Command<?, Result> command, Result result);
}
