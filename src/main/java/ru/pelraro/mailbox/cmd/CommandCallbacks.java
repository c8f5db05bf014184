/*
 * observe returns this same type so calls can be chained; CommandCallback narrows Observer to the
 * exact result type.
 */
package ru.pelraro.mailbox.cmd;

import java.util.concurrent.Executor;

/**
 * What running a command hands back: its future result, which can be observed and cancelled.
 */
public interface CommandCallbacks<R> extends ObservableFuture<R>, Cancelable {

    @Override
    CommandCallbacks<R> observe(Executor executor, ObservableFuture.Observer<? super R> observer);

    interface CommandCallback<R> extends ObservableFuture.Observer<R> {
    }
}
