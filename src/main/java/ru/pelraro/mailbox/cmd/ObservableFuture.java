/*
 * A Future whose observers learn how it ended, each through the executor it registered with.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A future that tells observers how it ended; an observer added after the end is told at once.
 */
public interface ObservableFuture<R> extends Future<R> {

    ObservableFuture<R> observe(Executor executor, Observer<? super R> observer);

    interface Observer<R> {
        /**
         * One of the three callbacks is called for each registration.
         */
        void onDone(R result);

        void onCancelled();

        void onError(Exception e);
    }
}
