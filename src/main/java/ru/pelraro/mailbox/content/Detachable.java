package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Объект, который можно привязать к владельцу ({@link #onAttach(Object)}) и отвязать от него ({@link #onDetach()}).
 * {@link #isEmpty()} возвращает true, если ссылки на владельца нет.
 */
public interface Detachable<T> extends Serializable
{
    /**
     * True when no owner is attached.
     */
    boolean isEmpty();

    /**
     * Binds the owner whose callbacks should receive results.
     */
    void onAttach(T detachable);

    void onDetach();
}
