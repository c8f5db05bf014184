/*
 * Decides whether an installed package may be trusted. checkPackage asks the package manager for
 * the package's signatures and hashes each one with SHA-256 into an uppercase hex string. It then
 * asks the Signatures source whether that fingerprint is trusted and returns on the first match. A
 * missing package ends in UnknownPackage, and a package with no signatures or no trusted one ends
 * in InvalidCertificate, so a normal return means acceptance. ResourceSignatures reads its trusted
 * list only once, when it is constructed, from a string resource.
 */
package ru.pelraro.auth.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Lets a package through only when one of its signing certificates is trusted (by the SHA-256
 * fingerprint of the certificate).
 */
public class CertificateChecker {

    private final Signatures mSignatures;

    public CertificateChecker(Signatures signatures) {
        mSignatures = signatures;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public void checkPackage(String packageName) throws InvalidCertificate, UnknownPackage {
        PackageInfo info;
        try {
            // GET_SIGNATURES fills info.signatures with the package's signing certificates. The
            // context comes from the Signatures source, so the checker keeps no context of its
            // own.
            info = mSignatures.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnknownPackage(packageName);
        }
        // A null array is treated like an empty one: the loop is skipped and the package is
        // refused below.
        if (info.signatures != null) {
            for (Signature signature : info.signatures) {
                if (mSignatures.isTrusted(fingerprint(signature))) {
                    return;
                }
            }
        }
        // Reached both when there are no signatures and when none of them matched.
        throw new InvalidCertificate(packageName);
    }

    private static String fingerprint(Signature signature) {
        try {
            // Hashes the certificate's encoded bytes; the 32-byte digest becomes a 64-character
            // string below.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Two uppercase hex digits per byte, so byte 0x0A gives "0A". The fixed locale
                // keeps the digits ASCII whatever the device locale. No separators are added, so
                // trusted entries must be compared with their colons removed.
                builder.append(String.format(Locale.ENGLISH, "%02X", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is always expected to exist, so its absence is rethrown as an unchecked
            // error rather than added to the method's throws list.
            throw new IllegalStateException(e);
        }
    }

    public interface Signatures {
        Context getContext();

        boolean isTrusted(String sha256Fingerprint);
    }

    /**
     * The trusted fingerprints a string resource lists, comma separated (hex, colons allowed).
     */
    public static class ResourceSignatures implements Signatures {

        private final Context mContext;
        private final String[] mTrusted;

        public ResourceSignatures(int resId, Context context) {
            mContext = context;
            String list = context.getString(resId);
            // An empty resource gives no trusted entries, so every package is refused. Otherwise
            // entries are split on commas without trimming; isTrusted trims them at compare time.
            mTrusted = TextUtils.isEmpty(list) ? new String[0] : list.split(",");
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public boolean isTrusted(String sha256Fingerprint) {
            for (String trusted : mTrusted) {
                // Each entry is trimmed and its colons are removed before a case-insensitive
                // compare, so " ab:CD " matches a computed "ABCD".
                if (trusted.trim().replace(":", "").equalsIgnoreCase(sha256Fingerprint)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class InvalidCertificate extends Exception {
        private static final long serialVersionUID = 1L;

        InvalidCertificate(String packageName) {
            super("No trusted certificate: " + packageName);
        }
    }

    public static class UnknownPackage extends Exception {
        private static final long serialVersionUID = 1L;

        UnknownPackage(String packageName) {
            super("Unknown package: " + packageName);
        }
    }
}
