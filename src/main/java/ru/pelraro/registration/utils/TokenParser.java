/*
 * Splits a string into Token objects in source order. Each token is one emoji cluster, one char
 * followed by a variation selector, or one other single char.
 */
package ru.pelraro.registration.utils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.registration.Token;

public class TokenParser {

    public static List<Token> parse(String string) {
        char[] chars = string.toCharArray();
        List<Token> tokens = new ArrayList<>();
        for (int i = 0; i < chars.length; i++) {
            char currentChar = chars[i];
            if (CharactersUtils.isSurrogate(currentChar)) {

                // EmojiParser rescans from i, so the cluster starts here. A low or lone surrogate
                // gives an empty array and falls back to a one-char token.
                char[] emojiChars = EmojiParser.getNextEmojiChars(string, i);
                if (emojiChars.length > 0) {
                    tokens.add(new Token(emojiChars));
                    //increment to length of emoji and increment in this step
                    i += emojiChars.length - 1;
                } else {
                    tokens.add(new Token(currentChar));
                }


            } else if (CharactersUtils.hasItem(chars, i + 1) && CharactersUtils.isVariationSelector(chars[i + 1])) {

                // For example, U+263A followed by U+FE0F becomes one two-char token.
                tokens.add(new Token(currentChar, chars[i + 1]));
                //increment because selector variation is two chars
                i++;

            } else {
                tokens.add(new Token(currentChar));
            }
        }

        return tokens;
    }
}
