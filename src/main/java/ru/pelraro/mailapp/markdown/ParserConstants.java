package ru.pelraro.mailapp.markdown;

/**
 * The position of each entry is the token kind, so reordering the entries changes what the error
 * messages print.
 */
public interface ParserConstants {

  /** Literal token values, indexed by token kind. */
  String[] tokenImage = {
    "<EOF>",
    "<VAR>",
    "<PLAIN_TEXT>",
    "\"${\"",
    "\"}\"",
    "\"/\"",
    "\"*\"",
    "\"~\"",
    "\"_\"",
  };

}
