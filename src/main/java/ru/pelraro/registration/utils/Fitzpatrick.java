/*
 * Maps each skin-tone modifier code point to its string form, built once per constant, so a piece
 * of text can be matched to a modifier by exact string equality.
 */
package ru.pelraro.registration.utils;

/**
 * The five skin-tone modifiers (U+1F3FB..U+1F3FF) that may follow an emoji.
 */
public enum Fitzpatrick {
    TYPE_1_2(0x1F3FB),
    TYPE_3(0x1F3FC),
    TYPE_4(0x1F3FD),
    TYPE_5(0x1F3FE),
    TYPE_6(0x1F3FF);

    private final String mUnicode;

    Fitzpatrick(int codePoint) {
        mUnicode = new String(Character.toChars(codePoint));
    }

    /**
     * The modifier the text is, or null when it is none.
     */
    public static Fitzpatrick fitzpatrickFromUnicode(String unicode) {
        // The match is on the whole string, so an emoji followed by its modifier gives null, and
        // so does null input.
        for (Fitzpatrick fitzpatrick : values()) {
            if (fitzpatrick.mUnicode.equals(unicode)) {
                return fitzpatrick;
            }
        }
        return null;
    }
}
