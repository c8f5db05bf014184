/*
 * Subclasses override onDone, onCancelled or onError to tell the outcomes apart; any they leave
 * alone fall through to onComplete, which does nothing by default.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Observer that reduces every ending (done, cancelled, failed) to onComplete.
 */
public class CommandObserverImpl<R> implements CommandCallbacks.CommandCallback<R> {

    @Override
    public void onDone(R result) {
        onComplete();
    }

    @Override
    public void onCancelled() {
        onComplete();
    }

    @Override
    public void onError(Exception e) {
        onComplete();
    }

    public void onComplete() {
    }
}
