/*
 * A read-only view of the placement numbers; AdvertisingSettingsImpl is the implementation that
 * stores them.
 */
package ru.pelraro.mailbox.content;

/**
 * Where banners go in a mail list: the first position, the interval between them, and the least
 * number of letters a list needs to get any.
 */
public interface AdvertisingSettings {

    int getFirstPosition();

    int getInterval();

    int getLetterInjectionMin();
}
