/*
 * Holds the whole input in memory as a string and tracks a read position and the start of the
 * current token, so putting characters back is plain position arithmetic. Line and column are not
 * tracked while reading; they are computed when asked for by scanning the text up to an offset,
 * counted from the start line and column given on creation.
 */
package ru.pelraro.mailapp.markdown;

import java.io.IOException;
import java.io.Reader;

/**
 * Gives the token manager the characters of its input with their line and column; the input is
 * read whole, so any number of characters can be put back.
 */
public class SimpleCharStream {

    private String mText = "";
    /**
     * Index of the next character; reads at the end of input still move it, so it can pass the
     * text's length, which getImage and the position helpers clamp.
     */
    private int mPosition;
    private int mTokenStart;
    private int mStartLine;
    private int mStartColumn;

    public SimpleCharStream(Reader reader, int startLine, int startColumn) {
        reInitDefaultBuffer(reader, startLine, startColumn);
    }

    public void reInitDefaultBuffer(Reader reader, int startLine, int startColumn) {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        try {
            int read;
            // A read of zero or -1 characters ends the loop.
            while ((read = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new TokenMgrError("Unable to read markdown: " + e.getMessage());
        }
        mText = builder.toString();
        mPosition = 0;
        mTokenStart = 0;
        mStartLine = startLine;
        mStartColumn = startColumn;
    }

    /**
     * Starts a new token at the next character and reads it; -1 at the end of input.
     */
    public int beginToken() throws IOException {
        mTokenStart = mPosition;
        return readChar();
    }

    /**
     * The next character of the token, or -1 at the end of input (which still counts as read, so
     * a backup after it puts nothing back).
     */
    public int readChar() throws IOException {
        int c = mPosition < mText.length() ? mText.charAt(mPosition) : -1;
        mPosition++;
        return c;
    }

    /**
     * Puts the given number of characters back.
     */
    public void backup(int amount) {
        mPosition -= amount;
    }

    public String getImage() {
        // Clamped so a token that ends at the end of input still gives a valid substring.
        return mText.substring(mTokenStart, Math.min(mPosition, mText.length()));
    }

    public int getBeginLine() {
        return lineOf(mTokenStart);
    }

    public int getBeginColumn() {
        return columnOf(mTokenStart);
    }

    public int getEndLine() {
        // The last character read, or the start for an empty token; e.g. after reading "ab" from 0
        // the position is 2, so the end is 1.
        return lineOf(Math.max(mTokenStart, mPosition - 1));
    }

    public int getEndColumn() {
        return columnOf(Math.max(mTokenStart, mPosition - 1));
    }

    private int lineOf(int position) {
        int line = mStartLine;
        for (int i = 0; i < position && i < mText.length(); i++) {
            if (mText.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    private int columnOf(int position) {
        // lastIndexOf gives -1 when no newline comes earlier, which makes lineStart 0.
        int lineStart = mText.lastIndexOf('\n', Math.min(position, mText.length()) - 1) + 1;
        // Only the first line is shifted by the start column; later lines count from 1. E.g.
        // offset 4 in "ab\ncd" has lineStart 3, so column 2.
        return position - lineStart + (lineStart == 0 ? mStartColumn : 1);
    }
}
