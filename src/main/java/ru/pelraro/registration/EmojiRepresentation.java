/*
 * Wraps one emoji's chars.
 */
package ru.pelraro.registration;

/**
 * The chars of one emoji found in a text.
 */
public class EmojiRepresentation {

    private final char[] mChars;

    public EmojiRepresentation(char[] chars) {
        // Stores the caller's array itself, so later changes to it show through getChars.
        mChars = chars;
    }

    public char[] getChars() {
        return mChars;
    }
}
