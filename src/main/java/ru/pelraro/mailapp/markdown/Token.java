/*
 * A mutable token record the token manager fills in field by field.
 */
package ru.pelraro.mailapp.markdown;

/**
 * A token read by the token manager: its kind (an index of ParserConstants.tokenImage), its text
 * and where it begins and ends.
 */
public class Token {

    /**
     * The token manager gives 0 for the end of input.
     */
    public int kind;
    public int beginLine;
    public int beginColumn;
    public int endLine;
    public int endColumn;
    public String image;
    public Token next;

    public Token() {
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    @Override
    public String toString() {
        // The text itself, which is empty for the end token.
        return image;
    }
}
