package ru.pelraro.util.push;

/**
 * Brings the push registration in line with the current state of the app.
 */
public interface PushUpdater {
    void update();
}
