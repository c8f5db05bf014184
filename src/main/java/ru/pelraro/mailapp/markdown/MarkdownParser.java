/*
 * Parses a small markup into a tree of SimpleNodes. The markup has text and variable tokens,
 * variables written as "${" with "/"-separated parts and "}", and nestable "*", "~" and "_" spans.
 * Each grammar rule is a recursive method that reads tokens from MarkdownTokenManager with
 * one-token lookahead. A rule opens a group on NodeStack and, on success, closes it so the nodes
 * pushed inside become its children. A NestingTracker shared across one parse rejects a style
 * nested inside itself. On a bad token, each decision point that failed at the current position
 * adds its expected-token mask to the ParseException.
 */
package ru.pelraro.mailapp.markdown;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

// Token kinds index ParserConstants.tokenImage: 0 <EOF>, 1 <VAR>, 2 <PLAIN_TEXT>,
// 3 "${", 4 "}", 5 "/", 6 "*", 7 "~", 8 "_".
// Node types: 0 variable, 1 plain text, 2 bold, 3 strike, 4 italic, 5 content.
public class MarkdownParser implements ParserConstants, NodeType {

  public MarkdownTokenManager tokenManager;
  /**
   * Holds the last consumed token. Tokens are linked through next, so a token fetched by a peek is
   * kept and later consumed without asking the token manager again.
   */
  public Token lastToken;
  public Token nextToken;
  protected NodeStack nodeStack = new NodeStack();
  /**
   * Cached kind of the next token, or -1 when it is unknown. Every expect clears it, so the next
   * switch peeks again.
   */
  private int peekKind;
  private int expectedKind;
  private int tokenCount;
  /**
   * Holds one slot per decision point, in code order. A slot stores tokenCount when its switch
   * takes the no-match branch, and createParseError uses only slots equal to the current
   * tokenCount.
   */
  private final int[] errorPositions = new int[10];
  private List<int[]> expectedList = new ArrayList<int[]>();
  private int[] singleTokenSeq;
  SimpleCharStream charStream;
  private static int[] expectedTokenMasks;
  static {
    initTokenMasks();
  }
  
  public MarkdownParser(Reader reader) {
    expectedKind = -1;
    charStream = new SimpleCharStream(reader, 1, 1);
    tokenManager = new MarkdownTokenManager(charStream);
    lastToken = new Token();
    peekKind = -1;
    tokenCount = 0;
    for (int i = 0; i < 10; i++) errorPositions[i] = -1;
  }

  public MarkdownParser() {
    this(new StringReader(""));
  }

  /**
   * Resets all parser state first, so one instance can parse several strings in turn. Lexer errors
   * are rethrown as ParseException, so callers handle a single checked type. On success, the
   * CONTENT node is the only node left on the stack.
   */
  public SimpleNode parse(String source)
        throws ParseException  {
    reset(new StringReader(source));
    try {
      parseContent(new NestingTracker());
    } catch (TokenMgrError e) {
      throw new ParseException(e.getMessage());
    }
    return (SimpleNode)nodeStack.root();
  }

  /**
   * Each part is appended with a leading "/", starting from an empty value, so parts a and then b
   * give "/a" and then "/a/b".
   */
  private void appendText(Token token, SimpleNode node) {
    String originalText = currentText(node);
    String newText = originalText + "/" + token.image;
    node.value = newText;
  }

  private String currentText(SimpleNode node) {
    String currentText = "";
    boolean hasText = node.value != null && node.value instanceof String;
    if (hasText) {
      currentText = (String) node.value;
    }
    return currentText;
  }

  private void setText(Token token, SimpleNode node) {
    node.value = token.image;
  }

  /*****************************************
   * THE MARKDOWN LANGUAGE GRAMMAR STARTS HERE *
   *****************************************/

  /*
   * Program structuring syntax follows.
   */

// A variable: "${", one or more "/" <VAR> parts, "}"
  private final void parseRoot() throws ParseException {
        SimpleNode node = new SimpleNode(VARIABLE);
        nodeStack.startGroup(node);
    try {
      expect(3);
      loop:
      while (true) {
        expect(5);
        Token text = expect(1);
                     appendText(text, node);
        // A "/" after a part means another part follows. Anything else ends the loop and stamps
        // slot 0, so a failing "}" reports "/" as expected too.
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 5:
          ;
          break;
        default:
          errorPositions[0] = tokenCount;
          break loop;
        }
      }
      expect(4);
    } finally {
      // The group is closed even when a token is wrong, so a partly read variable is still pushed;
      // the enclosing rule's catch rolls it back.
      nodeStack.endGroup(node, true);
    }
  }

// A single <VAR> or <PLAIN_TEXT> token
  private final void parseLeaf() throws ParseException {
    SimpleNode node = new SimpleNode(LEAF);
    boolean nodeScopeOpen = true;
    nodeStack.startGroup(node);
    try {
      Token leaf;
      switch (peekKind == -1 ? peekNextKind() : peekKind) {
      case 1:
        leaf = expect(1);
        break;
      case 2:
        leaf = expect(2);
        break;
      default:
        errorPositions[1] = tokenCount;
        // expect(-1) never matches a real kind, so it always throws the detailed error built from
        // the slots, and the throw after it is never reached.
        expect(-1);
    throw new ParseException();
      }
      nodeStack.endGroup(node, true);
      nodeScopeOpen = false;
                setText(leaf, node);
    } finally {
      if (nodeScopeOpen) {
        nodeStack.endGroup(node, true);
      }
    }
  }
/*
 * Program syntax follows.
 */

// A bold expression, surrounded by "*"
  private final void parseBold(
          NestingTracker tracker) throws ParseException {
    SimpleNode node = new SimpleNode(BOLD);
    boolean nodeScopeOpen = true;
    nodeStack.startGroup(node);
            // Throws when bold is already open higher up, for example bold inside italic inside
            // bold.
            tracker.open(node.nodeType);
    try {
      expect(6);
      loop:
      while (true) {
        // An empty span such as "**" fails here, because the token after the opening "*" cannot
        // start content.
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 3:
          parseRoot();
          break;
        case 7:
          parseStrike(tracker);
          break;
        case 1:
        case 2:
          parseLeaf();
          break;
        case 8:
          parseItalic(tracker);
          break;
        default:
          errorPositions[2] = tokenCount;
      expect(-1);
    throw new ParseException();
        }
        // The loop continues while the next token can start more content, and any other token ends
        // it. For a "*", one text token and then end of input, slot 3 holds 2 and expect(6) fails,
        // so the expected kinds are 1, 2, 3, 6, 7 and 8.
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 1:
        case 2:
        case 3:
        case 7:
        case 8:
          ;
          break;
        default:
          errorPositions[3] = tokenCount;
      break loop;
        }
      }
      expect(6);
      nodeStack.endGroup(node, true);
      nodeScopeOpen = false;
      // Removing the type on close lets a later sibling span of the same style open again.
      tracker.close(node.nodeType);
    } catch (Throwable error) {
      // If the group is still open, rollback drops its children and restores the outer base.
      // Otherwise the node was already pushed and is popped. In both cases the error is rethrown
      // with its own type.
      if (nodeScopeOpen) {
        nodeStack.rollback(node);
        nodeScopeOpen = false;
      } else {
        nodeStack.pop();
      }
      if (error instanceof RuntimeException) {
        throw (RuntimeException) error;
      }
      if (error instanceof ParseException) {
        throw (ParseException) error;
      }
      throw (Error) error;
    } finally {
      if (nodeScopeOpen) {
        nodeStack.endGroup(node, true);
      }
    }
  }

// A strike expression, surrounded by "~"
  private final void parseStrike(
          NestingTracker tracker) throws ParseException {
    // Has the same structure as parseBold, with "~" delimiters and slots 4 and 5. Bold may appear
    // directly inside, strike may not.
    SimpleNode node = new SimpleNode(STRIKE);
    boolean nodeScopeOpen = true;
    nodeStack.startGroup(node);
            tracker.open(node.nodeType);
    try {
      expect(7);
      loop:
      while (true) {
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 3:
          parseRoot();
          break;
        case 6:
          parseBold(tracker);
          break;
        case 1:
        case 2:
          parseLeaf();
          break;
        case 8:
          parseItalic(tracker);
          break;
        default:
          errorPositions[4] = tokenCount;
      expect(-1);
    throw new ParseException();
        }
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 8:
          ;
          break;
        default:
          errorPositions[5] = tokenCount;
      break loop;
        }
      }
      expect(7);
      nodeStack.endGroup(node, true);
      nodeScopeOpen = false;
      tracker.close(node.nodeType);
    } catch (Throwable error) {
      if (nodeScopeOpen) {
        nodeStack.rollback(node);
        nodeScopeOpen = false;
      } else {
        nodeStack.pop();
      }
      if (error instanceof RuntimeException) {
        throw (RuntimeException) error;
      }
      if (error instanceof ParseException) {
        throw (ParseException) error;
      }
      throw (Error) error;
    } finally {
      if (nodeScopeOpen) {
        nodeStack.endGroup(node, true);
      }
    }
  }

// An italic expression, surrounded by "_"
  private final void parseItalic(
          NestingTracker tracker) throws ParseException {
    SimpleNode node = new SimpleNode(ITALIC);
    boolean nodeScopeOpen = true;
    nodeStack.startGroup(node);
            tracker.open(node.nodeType);
    try {
      expect(8);
      loop:
      while (true) {
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 3:
          parseRoot();
          break;
        case 7:
          parseStrike(tracker);
          break;
        case 1:
        case 2:
          parseLeaf();
          break;
        case 6:
          parseBold(tracker);
          break;
        default:
          errorPositions[6] = tokenCount;
      expect(-1);
    throw new ParseException();
        }
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 7:
          ;
          break;
        default:
          errorPositions[7] = tokenCount;
      break loop;
        }
      }
      expect(8);
      nodeStack.endGroup(node, true);
      nodeScopeOpen = false;
      tracker.close(node.nodeType);
    } catch (Throwable error) {
      if (nodeScopeOpen) {
        nodeStack.rollback(node);
        nodeScopeOpen = false;
      } else {
        nodeStack.pop();
      }
      if (error instanceof RuntimeException) {
        throw (RuntimeException) error;
      }
      if (error instanceof ParseException) {
        throw (ParseException) error;
      }
      throw (Error) error;
    } finally {
      if (nodeScopeOpen) {
        nodeStack.endGroup(node, true);
      }
    }
  }

// Sequence of nested nodes
  private final void parseContent(
          NestingTracker tracker) throws ParseException {
    SimpleNode node = new SimpleNode(CONTENT);
    boolean nodeScopeOpen = true;
    nodeStack.startGroup(node);
    try {
      loop:
      while (true) {
        // The first switch checks whether the next token can start an element, so empty input ends
        // at once with a childless CONTENT node.
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 1:
        case 2:
        case 3:
        case 6:
        case 7:
        case 8:
          ;
          break;
        default:
          errorPositions[8] = tokenCount;
      break loop;
        }
        switch (peekKind == -1 ? peekNextKind() : peekKind) {
        case 3:
          parseRoot();
          break;
        case 7:
          parseStrike(tracker);
          break;
        case 1:
        case 2:
          parseLeaf();
          break;
        case 6:
          parseBold(tracker);
          break;
        case 8:
          parseItalic(tracker);
          break;
        default:
          errorPositions[9] = tokenCount;
      expect(-1);
    throw new ParseException();
        }
      }
        // Requires end of input after the elements. A stray "}" or "/" at top level stops the loop
        // and fails here, listing EOF plus the kinds from slot 8.
        expect(0);
    } catch (Throwable error) {
      // Every error arrives here before the group is closed, so this rule always rolls back.
      nodeStack.rollback(node);
      nodeScopeOpen = false;
      if (error instanceof RuntimeException) {
        throw (RuntimeException) error;
      }
      if (error instanceof ParseException) {
        throw (ParseException) error;
      }
      throw (Error) error;
    } finally {
      if (nodeScopeOpen) {
        nodeStack.endGroup(node, true);
      }
    }
  }

  // ************************************************************************
  // HELPER METHODS
  // ************************************************************************

  private static void initTokenMasks() {
    // Indexed like errorPositions. For example, 0x18e sets bits 1, 2, 3, 7 and 8, the kinds that
    // bold accepts as content.
    expectedTokenMasks = new int[]{0x20, 0x6, 0x18e, 0x18e, 0x14e, 0x14e, 0xce, 0xce, 0x1ce, 0x1ce,};
  }

  public void reset(Reader stream) {
    charStream.reInitDefaultBuffer(stream, 1, 1);
    tokenManager.reset(charStream);
    lastToken = new Token();
    peekKind = -1;
    nodeStack.clear();
    tokenCount = 0;
    for (int i = 0; i < 10; i++) errorPositions[i] = -1;
  }

  /**
   * Consumes the next token, reusing one already peeked. On a kind mismatch it restores lastToken,
   * so the error points after the last good token, and saves the wanted kind for createParseError.
   * tokenCount rises only on success.
   */
  private Token expect(int expectedKind) throws ParseException {
    Token currentToken = lastToken;
    if (lastToken.next != null) {
      lastToken = lastToken.next;
    } else {
      lastToken = lastToken.next = tokenManager.getNextToken();
    }
    peekKind = -1;
    if (lastToken.kind != expectedKind) {
      lastToken = currentToken;
      this.expectedKind = expectedKind;
      throw createParseError();
    }
    tokenCount++;
    return lastToken;
  }

  /**
   * Fetches the next token without consuming it and stores it in lastToken.next for the following
   * expect.
   */
  private int peekNextKind() {
    int kind;
    nextToken = lastToken.next;
    if (nextToken == null) {
      lastToken.next = tokenManager.getNextToken();
      kind = lastToken.next.kind;
    } else {
      kind = nextToken.kind;
    }
    peekKind = kind;
    return kind;
  }

  /**
   * The expected set is the union of the kind that expect wanted and the masks of every slot
   * stamped with the current tokenCount. Slots stamped at earlier positions are skipped. Each kind
   * becomes a one-element sequence, in kind order.
   */
  public ParseException createParseError() {
    expectedList.clear();
    boolean[] la1tokens = new boolean[9];
    if (expectedKind >= 0) {
      la1tokens[expectedKind] = true;
      expectedKind = -1;
    }
    for (int i = 0; i < 10; i++) {
      if (errorPositions[i] != tokenCount) continue;
      for (int j = 0; j < 32; j++) {
        if ((expectedTokenMasks[i] & (1<<j)) != 0)
          la1tokens[j] = true;
      }
    }
    for (int i = 0; i < 9; i++) {
      if (!la1tokens[i]) continue;
      singleTokenSeq = new int[1];
      singleTokenSeq[0] = i;
      expectedList.add(singleTokenSeq);
    }
    int[][] retval = new int[expectedList.size()][];
    for (int i = 0; i < retval.length; i++) {
      retval[i] = expectedList.get(i);
    }
    return new ParseException(lastToken, retval, tokenImage);
  }

  public static class NestingTracker {
    private final ArrayList<Integer> openNodes = new ArrayList<Integer>();

    /**
     * Entries live as long as their span is open, so a style is rejected anywhere below itself,
     * not only as a direct child.
     */
    public void open(Integer nodeType) throws ParseException {
      if (openNodes.contains(nodeType)) {
        String nodeName = NodeType.nodeTypeNames[nodeType.intValue()];
        throw new ParseException("Unable to open " + nodeName + " node inside another " + nodeName + " node.");
      }
      openNodes.add(nodeType);
    }

    public void close(Integer nodeType) throws ParseException {
      // The Integer parameter selects ArrayList.remove(Object), which removes the type value
      // rather than the element at that index.
      openNodes.remove(nodeType);
    }
  }

}
