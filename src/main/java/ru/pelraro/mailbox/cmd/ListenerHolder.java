package ru.pelraro.mailbox.cmd;

/**
 * Add, remove and clear operations for the listeners of type L.
 */
public interface ListenerHolder<L> {

    void addListener(L listener);

    void removeListener(L listener);

    void clearListeners();
}
