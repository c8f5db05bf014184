/*
 * Holds one text unit as an immutable String, built from a single char, a char plus selector, or a
 * char array.
 */
package ru.pelraro.registration;

/**
 * One visible character of a text: a single char, a char with its variation selector, or a whole
 * emoji sequence.
 */
public class Token {

    private final String mValue;

    public Token(char[] chars) {
        // The String constructor copies the array, so later changes to it do not alter the token.
        mValue = new String(chars);
    }

    public Token(char c) {
        mValue = String.valueOf(c);
    }

    public Token(char c, char variationSelector) {
        // Yields a two-char string: the base char followed by the selector.
        mValue = new String(new char[]{c, variationSelector});
    }

    public String get() {
        return mValue;
    }
}
