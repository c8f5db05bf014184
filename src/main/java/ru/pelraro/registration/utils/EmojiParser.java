/*
 * Extracts the first emoji cluster at or after a start index as its UTF-16 chars. The cluster
 * starts at the first surrogate. getEmojiEndPosition then extends it across joiners, variation
 * selectors, Fitzpatrick modifiers, surrogate pairs after a joiner and four-char flags, and the
 * inclusive range is copied out. If either search fails the result is null, or an empty array
 * through getNextEmojiChars.
 */
package ru.pelraro.registration.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.registration.EmojiRepresentation;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "EmojiParser")
public class EmojiParser {

    private static final int EMOJI_NOT_FOUND = -1;

    private static final char ZERO_WIDTH_JOINER = (char) 0x200D;

    private static final Log LOG = Log.getLog(EmojiParser.class);

    @NonNull
    public static char[] getNextEmojiChars(String src, int startPosition) {
        EmojiRepresentation emojiRepresentation = getNextEmojiRepresentation(src, startPosition);
        return emojiRepresentation != null ? emojiRepresentation.getChars() : new char[0];
    }

    @Nullable
    public static EmojiRepresentation getNextEmojiRepresentation(String src, int startPosition) {
        char[] source = src.toCharArray();
        int index = getEmojiStartPosition(source, startPosition);
        if (index == EMOJI_NOT_FOUND) {
            LOG.w("Start position for emoji not found");
            return null;
        }

        int end = getEmojiEndPosition(source, index);

        if (end == EMOJI_NOT_FOUND) {
            LOG.w("End position for emoji not found");
            return null;
        }

        // end is inclusive: for x, U+1F600, y the start is 1 and the end is 2, so two chars are
        // copied.
        char[] emojiChars = new char[end - index + 1];
        for (int i = 0; i < emojiChars.length; i++) {
            emojiChars[i] = source[index + i];
        }

        return new EmojiRepresentation(emojiChars);
    }

    private static int getEmojiStartPosition(char[] src, int from) {
        for (int i = from; i < src.length; i++) {
            char firstPartPair = src[i];
            if (CharactersUtils.isSurrogate(firstPartPair)) {
                return i;
            }
        }
        return EMOJI_NOT_FOUND;
    }

    /**
     * index must hold the high half of a surrogate pair; a low or lone surrogate returns
     * EMOJI_NOT_FOUND.
     */
    private static int getEmojiEndPosition(char[] source, int index) {
        int next = index + 1;
        int end = index;

        boolean isValidPair = CharactersUtils.hasItem(source, index) &&
                CharactersUtils.hasItem(source, next);

        //start or next index is out of bounds
        if (!isValidPair) {
            LOG.w("Start or next index is not valid");
            return EMOJI_NOT_FOUND;
        }

        if (CharactersUtils.isSurrogate(source[index]) && Character.isSurrogatePair(source[index], source[next])) {

            //a flag takes two surrogate pairs
            if (isEmojiFlag(source[index], source[next])) {
                // Takes four chars from index, clipped to the array's last index when fewer
                // remain.
                boolean hasTwoElements = next + 2 < source.length;
                return hasTwoElements ? next + 2 : source.length - 1;
            }

            // Each pass reads nextChar just after the current end and sets end to the char before
            // it. It leaves next one past nextChar so the pair can be tested.
            while (true) {
                next++;

                //the last element of the char array
                if (!CharactersUtils.hasItem(source, next)) {
                    return next - 1;
                }

                char nextChar = source[next];

                next++;
                end = next - 2;

                // A joiner, a symbol after a joiner, or a variation selector adds nextChar only,
                // so next steps back onto it.
                if (isGlue(nextChar) || //with glue
                        (isGlue(source[next - 2])
                                && CharactersUtils.isMiscellaneousSymbol(nextChar))//with glue and miscellaneous
                        || CharactersUtils.isVariationSelector(nextChar)//variation selector
                        ) {

                    next--;
                    end = next;
                    continue;
                }//check next symbol for combining to next emoji
                else if (CharactersUtils.hasItem(source, next) && (

                        isFitzpatrickScale(nextChar, source[next])//scale colors emoji

                                ||
                                (isGlue(source[next - 2]) && Character.isSurrogatePair(nextChar, source[next])) //with glue isSurrogate
                )) {

                    // A modifier, or a surrogate pair after a joiner, adds both chars. For
                    // U+1F468, U+200D, U+1F4BB (five chars), end becomes 2 and then 4.
                    end = next;
                    continue;
                }
                // Anything else ends the cluster just before nextChar.
                break;
            }
        } else {
            LOG.w("Pair with start and next index is not surrogate pair");
            return EMOJI_NOT_FOUND;
        }

        return end;
    }

    private static boolean isGlue(char c) {
        return c == ZERO_WIDTH_JOINER;
    }

    /**
     * The pair counts as a modifier exactly when Fitzpatrick.fitzpatrickFromUnicode returns
     * non-null for the two-char string.
     */
    private static boolean isFitzpatrickScale(char first, char second) {
        String combined = "" + first + second;
        Fitzpatrick fitzpatrick = Fitzpatrick.fitzpatrickFromUnicode(combined);
        return fitzpatrick != null;
    }

    /**
     * Only the first surrogate pair is checked against the enclosed alphanumeric supplement block.
     */
    private static boolean isEmojiFlag(char first, char second) {
        return CharactersUtils.isEnclosedAlphanumericSupplement(first, second);
    }


}
