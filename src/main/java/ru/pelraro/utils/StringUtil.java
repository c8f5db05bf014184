package ru.pelraro.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Text helpers for values the server sends URL-encoded or as quoted display names.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * URL-decodes the text as UTF-8; text that is not validly encoded is returned as it is.
     */
    public static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Trims the name and collapses runs of white space, line breaks included, into one space.
     */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        return name.trim().replaceAll("\\s+", " ");
    }

    /**
     * Drops the backslashes that escape the next character, so {@code \"} gives {@code "}.
     */
    public static String unescapeName(String name) {
        if (name == null || name.indexOf('\\') < 0) {
            return name;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '\\' && i + 1 < name.length()) {
                c = name.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
