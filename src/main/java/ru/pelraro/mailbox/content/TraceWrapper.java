/*
 * Declares a trace that can be started and stopped, with named counters that go up by one or by a
 * given amount.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

public interface TraceWrapper {

    @Keep
    void start();

    @Keep
    void stop();

    @Keep
    void incrementCounter(@NonNull String counter);

    @Keep
    void incrementCounter(@NonNull String counter, long amount);
}
