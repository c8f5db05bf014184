/*
 * Playback controls for one prepared sound, plus a hook that is called when playback completes.
 */
package ru.pelraro.sound;

public interface Playable {

    void start();

    void pause();

    void stop();

    boolean isFinished();

    void setOnCompletionListener(CompletionListener listener);

    interface CompletionListener {
        void onCompletion();
    }
}
