/*
 * Plays sounds one at a time from a FIFO queue. Every change to the queue, the player cache and
 * the current sound runs on one single-thread executor, so these unsynchronized fields are touched
 * from a single thread. play() submits a task that either interrupts the current sound if it
 * allows that, drops a skippable sound while another is playing, or queues the sound. Completion
 * callbacks submit a release task that clears the current sound and starts the next one. Prepared
 * players are cached per Sound using its equals and hashCode.
 */
package ru.pelraro.sound;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "SoundService", logLevel = Level.V)
public class SoundService {

    private static final Log log = Log.getLog(SoundService.class);

    private final ExecutorService executor;
    private final List<Sound> queue;
    private final Context context;
    /**
     * Cache of prepared players keyed by Sound; for PreferenceSound the key is the resource id, so
     * sounds that share a resource share one player.
     */
    private final Map<Sound, Playable> playables;

    /**
     * The sound now playing, or null when idle; playNext starts a new sound only while this is
     * null.
     */
    private ActiveSound current;

    public SoundService(Context context) {
        playables = new HashMap<>();
        queue = new ArrayList<>();
        log.i("SoundService created");
        executor = Executors.newSingleThreadExecutor();
        this.context = context;
    }

    private void playNext() {
        if (current == null && queue.size() != 0) {
            Sound sound = queue.remove(0);
            Playable playable = getPlayable(sound);
            if (playable != null) {
                current = new ActiveSound(sound, playable);
                playable.setOnCompletionListener(new PlaybackListener(current));
                playable.start();
            } else {
                // A sound with no player (disabled or failed to prepare) has already been removed
                // from the queue, so a resubmitted task simply moves on to the next entry.
                executor.submit(new PlayNextRunnable());
            }
        }
    }

    @Nullable
    private Playable setUpPlayable(Sound sound) {
        final Playable playable = sound.setUp(context);
        if (playable != null) {
            playables.put(sound, playable);
        }
        return playable;
    }

    private Playable getPlayable(Sound sound) {
        Playable result = playables.get(sound);
        return result == null ? setUpPlayable(sound) : result;
    }

    private void release(ActiveSound active) {
        if (current == active) {
            current = null;
            Playable playable = active.getPlayable();
            playable.pause();
            // The player is always paused. It is stopped, released and dropped from the cache only
            // when it reached its end or the same sound is not waiting in the queue; otherwise it
            // stays cached for the queued entry, whose start() rewinds it.
            if (playable.isFinished() || !queue.contains(active.getSound())) {
                playables.remove(active.getSound());
                playable.stop();
            }
        }
    }

    public void play(Sound sound) {
        executor.submit(new PlayMusicRunnable(sound));
    }

    private static class ActiveSound {
        private final Sound sound;
        private final Playable playable;

        public ActiveSound(@NonNull Sound sound, @NonNull Playable playable) {
            this.sound = sound;
            this.playable = playable;
        }

        public Sound getSound() {
            return sound;
        }

        public Playable getPlayable() {
            return playable;
        }
    }

    private class ReleaseRunnable implements Runnable {

        private final ActiveSound mPlayable;

        public ReleaseRunnable(ActiveSound playable) {
            mPlayable = playable;
        }

        @Override
        public void run() {
            release(mPlayable);
            playNext();
        }
    }

    private class PlaybackListener implements Playable.CompletionListener {
        private final ActiveSound active;

        public PlaybackListener(@NonNull ActiveSound playable) {
            active = playable;
        }

        @Override
        public void onCompletion() {
            executor.submit(new ReleaseRunnable(active));
        }
    }

    private class PlayNextRunnable implements Runnable {
        @Override
        public void run() {
            playNext();
        }
    }

    private class PlayMusicRunnable implements Runnable {
        private final Sound mSound;

        PlayMusicRunnable(Sound sound) {
            mSound = sound;
        }

        @Override
        public void run() {
            // Three cases: an interruptable current sound is released and the new one is started;
            // otherwise a skippable new sound is dropped and a non-skippable one waits; with
            // nothing playing the sound starts at once.
            if (current != null) {
                if (current.getSound().isInterruptable()) {
                    log.i("Sound " + current.getSound() + " is interrupted");
                    queue.add(mSound);
                    // Queuing before release lets release see the new sound; if it equals the
                    // interrupted one, the paused player is kept for reuse instead of being
                    // stopped.
                    release(current);
                    playNext();
                } else {
                    if (!mSound.isSkippable()) {
                        queue.add(mSound);
                    } else {
                        log.i("Sound " + mSound + " is skipped");
                    }
                }
            } else {
                queue.add(mSound);
                playNext();
            }
        }
    }

    public static SoundService from(Context ctx) {
        return Locator.from(ctx).locate(SoundService.class);
    }
}
