/*
 * A single notification that a service start, or the work it triggered, has finished.
 */
package ru.pelraro.mailapp.service.background;

public interface StartCallback {

    void onFinished();
}
