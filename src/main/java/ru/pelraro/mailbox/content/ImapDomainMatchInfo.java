/*
 * Holds a domain pattern compared by value, where a null pattern equals only a null pattern, plus
 * a helper that takes the domain part of a login.
 */
package ru.pelraro.mailbox.content;

public class ImapDomainMatchInfo {

    private final String mPattern;

    public ImapDomainMatchInfo(String pattern) {
        mPattern = pattern;
    }

    public static String getDomainFromLogin(String login) {
        String[] splittedLogin = login.split("@");
        return splittedLogin[splittedLogin.length - 1];
    }

    public String getPattern() {
        return mPattern;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImapDomainMatchInfo that = (ImapDomainMatchInfo) o;

        return !(mPattern != null ? !mPattern.equals(that.mPattern) : that.mPattern != null);

    }

    @Override
    public int hashCode() {
        return mPattern != null ? mPattern.hashCode() : 0;
    }
}
