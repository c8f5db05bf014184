/*
 * An unchecked error raised while splitting input; it extends Error, so catch blocks for Exception
 * do not stop it.
 */
package ru.pelraro.mailapp.markdown;

/**
 * Thrown by the token manager on input it cannot split into tokens.
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;

    public TokenMgrError(String message) {
        super(message);
    }

    public TokenMgrError(boolean eofSeen, int line, int column, String after, char current) {
        this("Lexical error at line " + line + ", column " + column + ".  Encountered: "
                + (eofSeen ? "<EOF> " : "\"" + current + "\"") + " after : \"" + after + "\"");
    }
}
