package ru.pelraro.mailapp.markdown;

/**
 * A node of the markdown syntax tree.
 */
public interface Node {

    void enter();

    void exit();

    void setParent(Node parent);

    Node getParent();

    void setChild(Node child, int index);

    Node getChild(int index);

    int getChildCount();
}
