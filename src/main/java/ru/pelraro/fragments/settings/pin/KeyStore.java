/*
 * Enum of SecretKeyProvider strategies for the PIN feature. PIN keeps an RSA key pair in the
 * Android keystore under the given alias and creates it on first use. It derives a DES SecretKey
 * from the bytes of the private key object's string form, and its remove deletes that alias.
 * LEGACY ignores alias and context and builds its key from a fixed byte array. Both return null
 * instead of throwing when a crypto step fails, so callers must handle a null key.
 */
package ru.pelraro.fragments.settings.pin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.Nullable;

import com.google.api.client.util.Charsets;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.x500.X500Principal;

import ru.pelraro.util.log.Log;

public enum KeyStore implements SecretKeyProvider {
    PIN {
        public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
        public final transient Log LOG = Log.getLog(KeyStore.class);

        @Nullable
        @Override
        public SecretKey getSecretKey(String alias, Context context) {
            java.security.KeyStore.Entry keyEntry = getKeyEntry(context, alias);
            SecretKey secretKey = null;
            // A null entry from getKeyEntry also lands here, since instanceof is false for null,
            // so any keystore failure ends with a logged error and a null key.
            if (!(keyEntry instanceof java.security.KeyStore.PrivateKeyEntry)) {
                LOG.e("Not an instance of a PrivateKeyEntry");
            } else {
                PrivateKey privateKey = ((java.security.KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
                // DESKeySpec uses only the first 8 bytes of this array, and it throws
                // InvalidKeyException if there are fewer than 8.
                byte[] bytes = privateKey.toString().getBytes(Charsets.UTF_8);
                try {
                    secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes));
                } catch (InvalidKeySpecException e) {
                    LOG.e("getSecretKey ", e);
                } catch (NoSuchAlgorithmException e) {
                    LOG.e("getSecretKey ", e);
                } catch (InvalidKeyException e) {
                    LOG.e("getSecretKey ", e);
                }
            }
            return secretKey;
        }

        private java.security.KeyStore.Entry getKeyEntry(Context context, String alias) {
            java.security.KeyStore.Entry secretKeyEntry = null;
            try {
                java.security.KeyStore keyStore = java.security.KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStore.load(null);
                // Creating the pair on first access means a new alias is served rather than
                // reported missing. A KeyPairGenerator bound to this provider stores the pair
                // under the alias, and getEntry then reads it back.
                if (!keyStore.containsAlias(alias)) {
                    createKey(context, alias);
                }
                secretKeyEntry = keyStore.getEntry(alias, null);
            } catch (IOException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (CertificateException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (NoSuchAlgorithmException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (UnrecoverableEntryException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (InvalidAlgorithmParameterException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (NoSuchProviderException e) {
                LOG.e("getKeyEntry error ", e);
            } catch (KeyStoreException e) {
                LOG.e("getKeyEntry error ", e);
            }
            return secretKeyEntry;
        }

        // Package-private; builds the spec that fixes the alias, a validity window from now to 999
        // years later, serial number 1, and the subject name of the certificate the keystore
        // attaches to the pair. The lint suppression removes the API-level check for
        // KeyPairGeneratorSpec.
        @SuppressLint("NewApi")
        AlgorithmParameterSpec getAlgorithmParameterSpec(Context context, String alias) {
            Calendar start = Calendar.getInstance();
            Date dataStart = start.getTime();
            start.add(Calendar.YEAR, 999);
            Date dateEnd = start.getTime();

            KeyPairGeneratorSpec keyGenParameterSpec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setStartDate(dataStart)
                    .setEndDate(dateEnd)
                    .setSerialNumber(BigInteger.valueOf(1))
                    .setSubject(new X500Principal("CN=ru.pelraro.pin"))
                    .build();
            return keyGenParameterSpec;
        }

        private void createKey(Context context, String alias) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
            // Because the generator is bound to the Android keystore provider, generateKeyPair
            // stores the pair there, so the returned pair itself is not needed.
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
            keyGenerator.initialize(getAlgorithmParameterSpec(context, alias));
            keyGenerator.generateKeyPair();
        }

        // Deletes only when the alias exists. Failures are printed and otherwise ignored, so a
        // caller cannot tell whether the removal happened.
        public void remove(String alias) {
            java.security.KeyStore keyStore = null;
            try {
                keyStore = java.security.KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStore.load(null);
                if (keyStore.containsAlias(alias)) {
                    keyStore.deleteEntry(alias);
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    },
    LEGACY {
        // Builds the key from a constant array, so the result ignores alias and context and is the
        // same on every call. Factory failures print a stack trace and return null.
        @Override
        public SecretKey getSecretKey(String alias, Context context) {
            byte[] encryptKey = {0, 0, 0, 0, 0, 0, 0, 0};

            SecretKey key = null;
            try {
                key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(encryptKey));
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            return key;
        }

        // Nothing is stored per alias, so there is nothing to remove.
        public void remove(String alias) {

        }
    };
}
