/*
 * Both hooks get the same command and its Future, so a controller can pair a start with its
 * finish; only onFinished also gets an Api, which gives access to the command context.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Future;

/**
 * Watches the commands of one kind as they start and finish, for example to keep a cache in step
 * with them.
 */
public interface CacheController {

    void onStarted(Command<?, ?> command, Future<?> task);

    void onFinished(Command<?, ?> command, Future<?> task, Api api);

    /**
     * What a controller may use when a command has finished.
     */
    interface Api {
        CommandContext getCommandContext();
    }
}
