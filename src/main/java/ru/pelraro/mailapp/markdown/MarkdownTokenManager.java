/*
 * A lexer that reads from a SimpleCharStream and returns one Token per call, with line and column
 * taken from the stream. It has two modes, switched by mInVariable: text mode, where each marker
 * is one character and everything else merges into plain text, and variable mode, entered after
 * "${" and left at "}". The mode is kept between calls, so one instance follows one input; reset
 * starts new input in text mode.
 */
package ru.pelraro.mailapp.markdown;

import java.io.IOException;

/**
 * Splits markdown text into the tokens of ParserConstants. Outside a variable: "*", "~", "_",
 * "${" and PLAIN_TEXT (any run of other characters; a "$" not followed by "{" is text). Inside
 * "${ ... }": "/", "}" and VAR (a run of letters, digits, "_", "-" and ".").
 */
public class MarkdownTokenManager implements ParserConstants {

    private static final int EOF = 0;
    private static final int VAR = 1;
    private static final int PLAIN_TEXT = 2;
    private static final int VAR_START = 3;
    private static final int VAR_END = 4;
    private static final int SLASH = 5;
    private static final int BOLD = 6;
    private static final int STRIKE = 7;
    private static final int ITALIC = 8;

    private SimpleCharStream mStream;
    /**
     * True from a "${" token until the "}" that ends it; chooses how the next token is read.
     */
    private boolean mInVariable;

    public MarkdownTokenManager(SimpleCharStream stream) {
        mStream = stream;
    }

    public void reset(SimpleCharStream stream) {
        mStream = stream;
        mInVariable = false;
    }

    public Token getNextToken() {
        try {
            int c = mStream.beginToken();
            int kind;
            if (c < 0) {
                kind = EOF;
            } else if (mInVariable) {
                kind = readInVariable(c);
            } else {
                kind = readText(c);
            }
            // The end token always gets an empty image.
            Token token = new Token(kind, kind == EOF ? "" : mStream.getImage());
            token.beginLine = mStream.getBeginLine();
            token.beginColumn = mStream.getBeginColumn();
            token.endLine = mStream.getEndLine();
            token.endColumn = mStream.getEndColumn();
            return token;
        } catch (IOException e) {
            // getNextToken declares no checked exceptions, so read failures become the unchecked
            // TokenMgrError.
            throw new TokenMgrError("Unable to read markdown: " + e.getMessage());
        }
    }

    private int readInVariable(int c) throws IOException {
        if (c == '/') {
            return SLASH;
        }
        if (c == '}') {
            mInVariable = false;
            return VAR_END;
        }
        if (!isVarChar(c)) {
            // Any other character inside a variable, such as a space, is a lexical error at its
            // own position.
            throw new TokenMgrError(false, mStream.getBeginLine(), mStream.getBeginColumn(), "", (char) c);
        }
        // Reads until the first non-name character, then puts it back so it starts the next token;
        // e.g. "a.b}" gives VAR "a.b" and leaves "}" for the next call.
        do {
            c = mStream.readChar();
        } while (c >= 0 && isVarChar(c));
        mStream.backup(1);
        return VAR;
    }

    private int readText(int c) throws IOException {
        switch (c) {
            case '*':
                return BOLD;
            case '~':
                return STRIKE;
            case '_':
                return ITALIC;
            case '$':
                // A "$" not followed by "{" falls through to the text loop, with the character
                // after it put back.
                if (mStream.readChar() == '{') {
                    mInVariable = true;
                    return VAR_START;
                }
                mStream.backup(1);
                break;
            default:
                break;
        }
        // Collects text up to a marker or "${"; e.g. "ab*c" gives PLAIN_TEXT "ab" and leaves "*"
        // for the next call.
        while (true) {
            c = mStream.readChar();
            if (c < 0 || c == '*' || c == '~' || c == '_') {
                mStream.backup(1);
                return PLAIN_TEXT;
            }
            if (c == '$') {
                if (mStream.readChar() == '{') {
                    // "${" starts the next token.
                    mStream.backup(2);
                    return PLAIN_TEXT;
                }
                // A lone "$" stays in the text; only the character read after it is put back.
                mStream.backup(1);
            }
        }
    }

    private static boolean isVarChar(int c) {
        // Characters of a name between slashes; "/" itself is a separate token.
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
    }
}
