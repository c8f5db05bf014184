package ru.pelraro.mailapp.markdown;

/**
 * This exception is thrown when parse errors are encountered.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the last token that has been consumed successfully. If this object has been
	 * created due to a parse error, the token following this token will (therefore)
	 * be the first error token.
	 */
	public Token currentToken;

	/**
	 * Each entry in this array is an array of integers. Each array of integers represents
	 * a sequence of tokens (by their ordinal values) that is expected at this point of the
	 * parse.
	 */
	public int[][] expectedTokenSequences;

	/**
	 * This is a reference to the "tokenImage" array of the parser within which
	 * the parse error occurred.
	 */
	public String[] tokenImage;

	/**
	 * The end of line string for this machine.
	 */
	protected String eol = System.getProperty("line.separator", "\n");
 
	/**
	 * Used by the parser when an unexpected token is met. Sets the fields
	 * "currentToken", "expectedTokenSequences" and "tokenImage" and builds
	 * a message that lists the expected tokens.
	 */
	public ParseException(Token currentTokenVal,
						  int[][] expectedTokenSequencesVal,
						  String[] tokenImageVal
						 )
	{
		super(buildMessage(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
		currentToken = currentTokenVal;
		expectedTokenSequences = expectedTokenSequencesVal;
		tokenImage = tokenImageVal;
	}

	/**
	 * Constructing the exception in this manner makes the exception behave
	 * in the normal way - i.e., as documented in the class "Throwable".
	 * The fields "currentToken", "expectedTokenSequences", and "tokenImage"
	 * do not contain relevant information.
	 */

	public ParseException() {
		super();
	}

	/** Constructor with message. */
	public ParseException(String message) {
		super(message);
	}

	/**
	 * Builds a text like: Encountered " "*" "* "" at line 1, column 5. Was expecting one of:
	 * followed by one expected token image per line.
	 */
	private static String buildMessage(Token currentTokenVal,
									   int[][] expectedTokenSequencesVal,
									   String[] tokenImageVal
									   )
	{
		String eol = System.getProperty("line.separator", "\n");
		StringBuffer expected = new StringBuffer();
		int maxSize = 0;
		// maxSize becomes the longest expected sequence and limits how many tokens of the actual
		// input are quoted.
		for (int i = 0; i < expectedTokenSequencesVal.length; i++) {
			if (maxSize < expectedTokenSequencesVal[i].length) {
				maxSize = expectedTokenSequencesVal[i].length;
			}
			for (int j = 0; j < expectedTokenSequencesVal[i].length; j++) {
				expected.append(tokenImageVal[expectedTokenSequencesVal[i][j]]).append(' ');
			}
			// A sequence whose last kind is not 0 (end of input) gets "..." to show more input
			// could follow.
			if (expectedTokenSequencesVal[i][expectedTokenSequencesVal[i].length - 1] != 0) {
				expected.append("...");
			}
			expected.append(eol).append("    ");
		}
		String retval = "Encountered \"";
		// The error token is the one after currentToken, the last token consumed successfully.
		Token tok = currentTokenVal.next;
		for (int i = 0; i < maxSize; i++) {
			if (i != 0) retval += " ";
			// Kind 0 is end of input; its image is printed and quoting stops, since no token
			// follows it.
			if (tok.kind == 0) {
				retval += tokenImageVal[0];
				break;
			}
			retval += " " + tokenImageVal[tok.kind];
			retval += " \"";
			retval += add_escapes(tok.image);
			retval += " \"";
			tok = tok.next; 
		}
		// Requires currentTokenVal.next to be set; a null next token would throw here.
		retval += "\" at line " + currentTokenVal.next.beginLine + ", column " + currentTokenVal.next.beginColumn;
		retval += "." + eol;
		if (expectedTokenSequencesVal.length == 1) {
			retval += "Was expecting:" + eol + "    ";
		} else {
			retval += "Was expecting one of:" + eol + "    ";
		}
		retval += expected.toString();
		return retval;
	}

	/**
	 * Used to convert raw characters to their escaped version
	 * when these raw version cannot be used as part of an ASCII
	 * string literal.
	 */
	static String add_escapes(String str) {
      StringBuffer retval = new StringBuffer();
      char ch;
      for (int i = 0; i < str.length(); i++) {
        switch (str.charAt(i))
        {
           // NUL characters are dropped from the output, not escaped.
           case 0 :
              continue;
           case '\b':
              retval.append("\\b");
              continue;
           case '\t':
              retval.append("\\t");
              continue;
           case '\n':
              retval.append("\\n");
              continue;
           case '\f':
              retval.append("\\f");
              continue;
           case '\r':
              retval.append("\\r");
              continue;
           case '\"':
              retval.append("\\\"");
              continue;
           case '\'':
              retval.append("\\\'");
              continue;
           case '\\':
              retval.append("\\\\");
              continue;
           default:
              if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
                 String s = "0000" + Integer.toString(ch, 16);
                 retval.append("\\u" + s.substring(s.length() - 4, s.length()));
              } else {
                 retval.append(ch);
              }
              continue;
        }
      }
      return retval.toString();
	}

}
