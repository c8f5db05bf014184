/*
 * Supplies, by alias, the secret key used for the stored PIN and lets that key be dropped.
 */
package ru.pelraro.fragments.settings.pin;

import android.content.Context;

import javax.crypto.SecretKey;

/**
 * Gives the key the stored PIN is encrypted with.
 */
public interface SecretKeyProvider {

    SecretKey getSecretKey(String alias, Context context);

    /**
     * Drops the key, e.g. once the PIN is removed.
     */
    void remove(String alias);
}
