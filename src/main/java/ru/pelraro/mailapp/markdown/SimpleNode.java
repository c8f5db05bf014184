/*
 * A tree node holding a kind, a value and a child array that grows as children are set; enter and
 * exit do nothing here.
 */
package ru.pelraro.mailapp.markdown;

/**
 * A syntax tree node: its kind, its value (the text of a leaf or the path of a variable) and its
 * children.
 */
public class SimpleNode implements Node {

    public final int nodeType;
    /**
     * Set by whoever builds the tree; toString shows it in parentheses when present.
     */
    public Object value;
    private Node mParent;
    /**
     * Grows to fit the highest index set, so getChildCount counts slots rather than children set.
     */
    private Node[] mChildren = new Node[0];

    public SimpleNode(int nodeType) {
        this.nodeType = nodeType;
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void setParent(Node parent) {
        mParent = parent;
    }

    @Override
    public Node getParent() {
        return mParent;
    }

    @Override
    public void setChild(Node child, int index) {
        // E.g. setting index 2 on an empty node makes an array of three, with slots 0 and 1 null.
        if (index >= mChildren.length) {
            Node[] children = new Node[index + 1];
            System.arraycopy(mChildren, 0, children, 0, mChildren.length);
            mChildren = children;
        }
        mChildren[index] = child;
    }

    @Override
    public Node getChild(int index) {
        // An index at or past the count throws ArrayIndexOutOfBoundsException.
        return mChildren[index];
    }

    @Override
    public int getChildCount() {
        return mChildren.length;
    }

    @Override
    public String toString() {
        // E.g. a leaf with value "hi" prints as Leaf(hi).
        return NodeType.nodeTypeNames[nodeType] + (value != null ? "(" + value + ")" : "");
    }
}
