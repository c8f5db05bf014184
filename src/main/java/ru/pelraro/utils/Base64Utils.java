package ru.pelraro.utils;

import android.util.Base64;

public final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * Decodes standard Base64; throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
