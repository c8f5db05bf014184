package ru.pelraro.mailapp.markdown;

/**
 * Node kinds of the markdown syntax tree; a node's kind is its index in nodeTypeNames.
 */
public interface NodeType {
    int VARIABLE = 0;
    int LEAF = 1;
    int BOLD = 2;
    int STRIKE = 3;
    int ITALIC = 4;
    int CONTENT = 5;

    String[] nodeTypeNames = {
            "Variable",
            "Leaf",
            "Bold",
            "Strike",
            "Italic",
            "Content",
    };
}
