/*
 * Adapts an Android MediaPlayer to Playable so a prepared player can be replayed, paused and
 * finally released, and passes the player's completion callback on to a plain listener.
 */
package ru.pelraro.sound;

import android.media.MediaPlayer;
import android.support.annotation.NonNull;

public class MediaPlayback implements Playable {
    private final MediaPlayer player;

    public MediaPlayback(@NonNull MediaPlayer mediaPlayer) {
        player = mediaPlayer;
    }

    @Override
    public void start() {
        // Rewinding before each start lets one prepared player replay from the beginning after it
        // finished or was paused.
        player.seekTo(0);
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
        player.release();
    }

    @Override
    public boolean isFinished() {
        return player.getCurrentPosition() == player.getDuration();
    }

    @Override
    public void setOnCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }
}
