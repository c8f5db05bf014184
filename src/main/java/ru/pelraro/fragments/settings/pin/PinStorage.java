/*
 * Keeps the PIN encrypted in a private preferences file, together with the name of the key store
 * whose key encrypted it and the name of the chosen lock timeout. setPin tries the PIN store first
 * and falls back to the legacy one. isPinValid decrypts with the store recorded at save time and
 * compares bytes. The presence of the PIN entry is what marks the app as protected.
 */
package ru.pelraro.fragments.settings.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Keeps the PIN, encrypted with the key of the Android key store (the legacy key where that store
 * gives none), and the chosen lock timeout.
 */
@LogConfig(logLevel = Level.D, logTag = "PinStorage")
public class PinStorage {

    private static final Log LOG = Log.getLog(PinStorage.class);
    private static final String PREFS = "pin_storage";
    private static final String KEY_PIN = "pin";
    private static final String KEY_KEY_STORE = "key_store";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String ALIAS = "ru.pelraro.pin";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public PinStorage(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasPin() {
        // Only the entry's presence matters; its value is not checked here.
        return mPrefs.contains(KEY_PIN);
    }

    public void setPin(String pin) {
        KeyStore keyStore = KeyStore.PIN;
        byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, keyStore, pin.getBytes(UTF_8));
        // A missing key or a failed encryption with the PIN store leads to a second try with the
        // legacy store.
        if (encrypted == null) {
            keyStore = KeyStore.LEGACY;
            encrypted = crypt(Cipher.ENCRYPT_MODE, keyStore, pin.getBytes(UTF_8));
        }
        // The store name is saved with the PIN, so a later check decrypts with the same key.
        mPrefs.edit().putString(KEY_PIN, Base64.encodeToString(encrypted, Base64.NO_WRAP))
                .putString(KEY_KEY_STORE, keyStore.name()).apply();
    }

    public boolean isPinValid(String pin) {
        String stored = mPrefs.getString(KEY_PIN, null);
        if (stored == null || pin == null) {
            return false;
        }
        // With no store name saved, the legacy store is assumed.
        KeyStore keyStore = KeyStore.valueOf(mPrefs.getString(KEY_KEY_STORE, KeyStore.LEGACY.name()));
        byte[] decrypted = crypt(Cipher.DECRYPT_MODE, keyStore, Base64.decode(stored, Base64.NO_WRAP));
        // Compares the decrypted bytes with the UTF-8 bytes of the typed PIN; a failed decryption
        // counts as a wrong PIN.
        return decrypted != null && Arrays.equals(decrypted, pin.getBytes(UTF_8));
    }

    private byte[] crypt(int mode, KeyStore keyStore, byte[] data) {
        SecretKey key = keyStore.getSecretKey(ALIAS, mContext);
        if (key == null) {
            // When the store gives no key, the caller gets null, the same as for a failed cipher
            // operation.
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            LOG.e("PIN " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
            return null;
        }
    }

    /**
     * Name of a {@link ru.pelraro.PinValidationService.PinExpiredTimeout}; null when none was chosen.
     */
    public String getTimeoutName() {
        return mPrefs.getString(KEY_TIMEOUT, null);
    }

    public void setTimeoutName(String timeoutName) {
        mPrefs.edit().putString(KEY_TIMEOUT, timeoutName).apply();
    }

    /**
     * Removes the PIN and its key: the app is no longer protected.
     */
    public void clear() {
        // Read first, because the clear below removes this entry too.
        String keyStore = mPrefs.getString(KEY_KEY_STORE, null);
        // Empties the whole file, so the timeout choice goes as well.
        mPrefs.edit().clear().apply();
        if (keyStore != null) {
            KeyStore.valueOf(keyStore).remove(ALIAS);
        }
    }
}
