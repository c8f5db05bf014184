/*
 * onComplete is made abstract so every subclass must handle the single ending that all three
 * outcomes route to.
 */
package ru.pelraro.mailbox.cmd;

/**
 * Observer whose user only wants to know that the command ended, however it ended.
 */
public abstract class CommandCallback<R> extends CommandObserverImpl<R> {

    @Override
    public abstract void onComplete();
}
