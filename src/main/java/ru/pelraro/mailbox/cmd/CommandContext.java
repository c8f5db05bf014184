/*
 * Passed to Command.selectCodeExecutor: groups take the group executor, while single commands ask
 * by pool name, for example DATABASE.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Hands out the executors a command picks from: one per pool name, and one for command groups.
 */
public interface CommandContext {

    CommandExecutor getCommandGroupExecutor();

    CommandExecutor getSingleCommandExecutor(String name);
}
