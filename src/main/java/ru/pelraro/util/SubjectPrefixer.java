/*
 * Adds or bumps a reply or forward prefix on a mail subject, holding the subject as state that the
 * builder-style add methods replace.
 */
package ru.pelraro.util;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubjectPrefixer {

    private String subject;

    private static final Pattern FWD_PATTERN = Pattern.compile("^Fwd\\[(\\d+)\\]: .*|^Fwd: .*");
    private static final Pattern RE_PATTERN = Pattern.compile("^Re\\[(\\d+)\\]: .*|^Re: .*");

    public SubjectPrefixer(String subject) {
        this.subject = subject;
    }

    public SubjectPrefixer addForwardPrefix() {
        subject = addPrefix(subject, "Fwd", FWD_PATTERN);
        return this;
    }

    public SubjectPrefixer addReplyPrefix() {
        subject = addPrefix(subject, "Re", RE_PATTERN);
        return this;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns a new instance instead of changing this one when the subject is null or empty, so
     * callers must use the returned object.
     */
    public SubjectPrefixer withSubjectIfEmpty(String newSubject) {
        if (TextUtils.isEmpty(subject)) {
            return new SubjectPrefixer(newSubject);
        }
        return this;
    }

    // "Re: x" becomes "Re[2]: x", "Re[n]: x" becomes "Re[n+1]: x", anything else gets "Re: "
    private String addPrefix(String subject, String prefixName, Pattern pattern) {
        // Matching is case-sensitive and must cover the whole subject, so "RE: x" gets a fresh
        // prefix and becomes "Re: RE: x".
        Matcher matcher = pattern.matcher(subject);

        String res;
        if (matcher.matches()) {
            boolean withDigit = matcher.group(1) != null;

            // BigInteger keeps counts beyond int range, e.g.
            // "Re[99999999999]: x".
            BigInteger prefixNum = withDigit ? new BigInteger(matcher.group(1)) : BigInteger.ONE;
            // Trace for "Fwd[3]: a": group 1 is "3", so the regex for "Fwd[digits]: " is replaced
            // by "Fwd[4]: ", giving "Fwd[4]: a".
            String replacePattern = withDigit ? "%s\\[\\d+\\]: " : "%s: ";
            replacePattern = String.format(replacePattern, prefixName);
            String newPrefix = String.format("%s[%d]: ", prefixName, prefixNum.add(BigInteger.ONE));
            res = subject.replaceFirst(replacePattern, newPrefix);
        } else {
            res = String.format("%s: %s", prefixName, subject);
        }
        return res;
    }
}
