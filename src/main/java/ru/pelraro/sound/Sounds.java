/*
 * Factory for the app's fixed set of sounds. Each call builds a new PreferenceSound that pairs a
 * preference key, a configuration key and a raw resource. Only the error and select sounds are
 * skippable, and only select is also interruptable. getAllSounds returns fresh instances of all
 * five.
 */
package ru.pelraro.sound;

import com.my.mail.R;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.mailbox.content.Configuration;

public class Sounds {

    public static Sound getErrorSound() {
        return createErrorSound();
    }

    public static Sound getSendSound() {
        return createSendSound();
    }

    public static Sound getSpamSound() {
        return createSpamSound();
    }

    public static Sound getRemoveSound() {
        return createRemoveSound();
    }

    public static Sound getSelectSound() {
        return createSelectSound();
    }

    private static PreferenceSound createErrorSound() {
        // Skippable: an error requested while another sound plays is dropped instead of queued.
        return new PreferenceSound("sound_error", Configuration.SoundKey.ERROR, true, R.raw.refresh_messages_failed_09);
    }

    private static PreferenceSound createSendSound() {
        return new PreferenceSound("sound_send_mail", Configuration.SoundKey.SEND, R.raw.send_message_08);
    }

    private static PreferenceSound createSpamSound() {
        return new PreferenceSound("sound_mark_spam", Configuration.SoundKey.SPAM, R.raw.mark_as_spam_10);
    }

    private static PreferenceSound createRemoveSound() {
        return new PreferenceSound("sound_remove_mail", Configuration.SoundKey.REMOVE, R.raw.delete_message_1);
    }

    private static PreferenceSound createSelectSound() {
        // Interruptable as well, so any newly requested sound cuts a playing select sound short.
        return new PreferenceSound("sound_select", Configuration.SoundKey.SELECT, true, true, R.raw.select_messages_03);
    }

    public static List<PreferenceSound> getAllSounds() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(
                createErrorSound(),
                createRemoveSound(),
                createSendSound(),
                createSpamSound(),
                createSelectSound()
        );
    }
}
