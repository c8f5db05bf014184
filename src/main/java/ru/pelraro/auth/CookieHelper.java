/*
 * Joins a session value and a domain into one cookie string scoped to the root path, e.g. "abc"
 * and "d" give "session=abc; Domain=d; Path=/".
 */
package ru.pelraro.auth;

/**
 * The session cookie of an account, as a web view is given it.
 */
public final class CookieHelper {

    private CookieHelper() {
    }

    public static String buildCookie(String session, String domain) {
        // Both values are concatenated exactly as passed.
        return "session=" + session + "; Domain=" + domain + "; Path=/";
    }
}
