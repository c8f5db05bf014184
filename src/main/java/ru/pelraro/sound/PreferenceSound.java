/*
 * Describes a notification sound backed by a raw resource that plays only when the configuration's
 * enabled set contains its sound key and the user's default shared preference under its key is not
 * switched off. setUp builds a MediaPlayer on the notification stream at low volume, prepares it
 * synchronously and wraps it in a MediaPlayback. preset() gives a variant that skips both checks.
 * Instances are carried through a Parcel, and equality rests on the resource id alone.
 */
package ru.pelraro.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import ru.pelraro.AbstractRepository;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.util.log.Log;
import ru.pelraro.utils.Locator;

public class PreferenceSound implements Parcelable, Sound {

    private static final long serialVersionUID = -8932975284280716134L;

    private static final Log log = Log.getLog(PreferenceSound.class);

    /**
     * Raw resource id of the audio and the sole basis of equals and hashCode, so two instances
     * with the same id but different keys compare equal.
     */
    private final int mResId;
    /**
     * Key of the boolean in default shared preferences that the user toggles; a missing entry
     * counts as enabled.
     */
    @NonNull
    private final String mKey;
    private final boolean mIsSkippable;
    private final boolean mIsInterruptable;
    /**
     * Matched against the configuration's enabled set; a null key is written to a Parcel as -1 and
     * read back as null.
     */
    private final Configuration.SoundKey mSoundKey;

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundKey, int resId) {
        this(key, soundKey, false, false, resId);
    }

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundKey, boolean skippable, int resId) {
        this(key, soundKey, skippable, false, resId);
    }

    public PreferenceSound(@NonNull String key, Configuration.SoundKey soundKey, boolean skippable, boolean interruptable, int resId) {
        mSoundKey = soundKey;
        mResId = resId;
        mKey = key;
        mIsSkippable = skippable;
        mIsInterruptable = interruptable;
    }

    @Override
    public Playable setUp(Context context) {
        // The configuration is checked before the user preference; if either is off, or the player
        // fails to prepare, the result is null.
        if (isEnabledInConfig(context) && isEnabledByUser(context)) {
            MediaPlayer player = createPlayer(context, mResId);
            if (player != null) {
                return new MediaPlayback(player);
            }
        }
        return null;
    }

    @Nullable
    private static MediaPlayer createPlayer(Context context, int resId) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setDataSource(context, buildResourceUri(context, resId));
            player.setVolume(0.1F, 0.1F);

            player.prepare();
        } catch (IOException e) {
            player.release();
            player = null;
            log.e("Cant prepare sound", e);
        }
        return player;
    }

    private static Uri buildResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        return new Uri.Builder().scheme("android.resource")
                .authority(resources.getResourcePackageName(resId))
                .appendPath(String.valueOf(resId))
                .build();
    }

    /**
     * Same resource, but played regardless of configuration or user preference, and neither
     * skippable nor interruptable.
     */
    public Sound preset() {
        return new PresetSound(mResId);
    }

    @NonNull
    public String getKey() {
        return mKey;
    }

    @Override
    public boolean isSkippable() {
        return mIsSkippable;
    }

    @Override
    public boolean isInterruptable() {
        return mIsInterruptable;
    }

    public boolean isEnabledByUser(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(mKey, true);
    }

    public boolean isEnabledInConfig(Context context) {
        // Reads the enabled set from the repository located through the Context on every call
        // rather than caching it.
        return Locator.from(context).locate(AbstractRepository.class).getConfiguration().getEnabledSounds().contains(mSoundKey);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; createFromParcel and newArray
     * only delegate to helper methods.
     */
    public static final Creator<PreferenceSound> CREATOR = new Creator<PreferenceSound>() {
        @Override
        public PreferenceSound[] newArray(int size) {
            return newPreferenceArray(size);
        }

        public PreferenceSound[] newPreferenceArray(int size) {
            return new PreferenceSound[size];
        }

        @Override
        public PreferenceSound createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public PreferenceSound fromParcel(Parcel in) {
            return new PreferenceSound(in);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreferenceSound that = (PreferenceSound) o;

        return mResId == that.mResId;

    }

    @Override
    public int hashCode() {
        return mResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly: int id, string key, two flag
        // bytes, then the sound key's ordinal or -1 for null.
        dest.writeInt(mResId);
        dest.writeString(mKey);
        dest.writeByte((byte) (mIsSkippable ? 1 : 0));
        dest.writeByte((byte) (mIsInterruptable ? 1 : 0));
        dest.writeInt(mSoundKey == null ? -1 : mSoundKey.ordinal());
    }

    protected PreferenceSound(Parcel in) {
        this.mResId = in.readInt();
        this.mKey = in.readString();
        this.mIsSkippable = in.readByte() != 0;
        this.mIsInterruptable = in.readByte() != 0;
        final int tmpMSoundKey = in.readInt();
        // The enum is restored by ordinal, so reordering the SoundKey constants changes which key
        // an already written parcel maps to.
        this.mSoundKey = tmpMSoundKey == -1 ? null : Configuration.SoundKey.values()[tmpMSoundKey];
    }

    @Override
    public String toString() {
        return "PrefSound { key: " + mSoundKey + " }";
    }

    /**
     * Plays its resource unconditionally with the same player setup; because it is never skippable
     * or interruptable, SoundService always queues it and never cuts it short.
     */
    private static class PresetSound implements Sound {
        private static final long serialVersionUID = -6402629705873545937L;

        private final int mResIs;

        PresetSound(int resId) {
            mResIs = resId;
        }

        @Nullable
        @Override
        public Playable setUp(Context context) {
            MediaPlayer player = createPlayer(context, mResIs);
            return player != null ? new MediaPlayback(player) : null;
        }

        @Override
        public boolean isSkippable() {
            return false;
        }

        @Override
        public boolean isInterruptable() {
            return false;
        }

        @Override
        public String toString() {
            return "PresetSound { id: " + mResIs + " }";
        }
    }
}
