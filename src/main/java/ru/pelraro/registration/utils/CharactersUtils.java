/*
 * Static char tests that the emoji and token parsers use to classify UTF-16 units by surrogate
 * range or Unicode block, plus a bounds check for lookahead.
 */
package ru.pelraro.registration.utils;

import android.annotation.TargetApi;
import android.os.Build;

public class CharactersUtils {

    /**
     * True for high and low surrogates alike, U+D800 through U+DFFF.
     */
    public static boolean isSurrogate(char source) {
        return source >= Character.MIN_HIGH_SURROGATE && source <= Character.MAX_LOW_SURROGATE;
    }

    public static boolean isVariationSelector(char source) {
        return Character.UnicodeBlock.of(source).equals(Character.UnicodeBlock.VARIATION_SELECTORS);
    }

    public static boolean isMiscellaneousSymbol(char source) {
        return Character.UnicodeBlock.of(source).equals(Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS);
    }

    /**
     * Below KitKat this always returns false; from KitKat on, a code point that belongs to no
     * block gives a null block and also returns false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isEnclosedAlphanumericSupplement(char current, char next) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(Character.toCodePoint(current, next));
            return Character.isSurrogatePair(current, next) && unicodeBlock != null && unicodeBlock.equals(Character.UnicodeBlock.ENCLOSED_ALPHANUMERIC_SUPPLEMENT);
        } else {
            return false;
        }
    }

    /**
     * Checks only the upper bound, so pos is assumed to be non-negative.
     */
    public static boolean hasItem(char[] chars, int pos) {
        return pos < chars.length;
    }
}
