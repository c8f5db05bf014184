package ru.pelraro.mailbox.content;

import java.util.Collection;

/**
 * Picks what to report, of type R, out of an advertising content C.
 */
public interface SelectStatisticRule<R, C> {

    Collection<R> apply(C content);
}
