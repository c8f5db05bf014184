/*
 * Builds trees bottom-up. startGroup saves the current base in markers, and nodes pushed
 * afterwards belong to that group. endGroup pops them, attaches them to the group node and pushes
 * that node in their place. rollback instead discards the group's nodes and restores the outer
 * base.
 */
package ru.pelraro.mailapp.markdown;

import java.util.ArrayList;
import java.util.List;

public class NodeStack {

	private List<Node> nodes;
	private List<Integer> markers;
	private int count;
	private int base;
	private boolean succeeded;
	
	public NodeStack() {
		nodes = new ArrayList<Node>();
		markers = new ArrayList<Integer>();
		count = 0;
		base = 0;
	}
	
	public void clear() {
		nodes.clear();
		markers.clear();
		count = 0;
		base = 0;
	}
	
	public Node root() {
		return nodes.get(0);
	}
	
	public void push(Node node) {
		nodes.add(node);
		count += 1;
	}
	
	public Node pop() {
		count -= 1;
		if (count < base) {
			base = markers.remove(markers.size() - 1);
		}
		return nodes.remove(nodes.size() - 1);
	}
	
	public int depth() {
		return count - base;
	}
	
	public void rollback(Node node) {
		while (count > base) {
			pop();
		}
		base = markers.remove(markers.size() - 1);
	}
	
	public void startGroup(Node node) {
		markers.add(base);
		base = count;
		node.enter();
	}
	
	/**
	 * Children are popped last-first with falling indexes, so three children get indexes 2, 1 and
	 * 0 and keep their source order.
	 */
	public void endGroup(Node node, boolean conditionSucceeded) {
		if (conditionSucceeded) {
			int nodeCount = depth();
			base = markers.remove(markers.size() - 1);
			while (nodeCount-- > 0) {
				Node child = pop();
				child.setParent(node);
				node.setChild(child, nodeCount);
			}
			node.exit();
			push(node);
			succeeded = true;
		} else {
			base = markers.remove(markers.size() - 1);
			succeeded = false;
		}
	}
	
}
