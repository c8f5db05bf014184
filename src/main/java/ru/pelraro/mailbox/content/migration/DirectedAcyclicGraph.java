/*
 * Stores edges as a map from each source vertex to a map of target vertices and edge values.
 * addEdge refuses any edge that would form a cycle by searching for a path in the reverse
 * direction first. findPath runs a breadth-first search that records each vertex's predecessor,
 * then collect walks back from the target to gather the edge values. Insertion order is kept, so
 * between equal-length paths the one through earlier-added edges wins.
 */
package ru.pelraro.mailbox.content.migration;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Directed graph without cycles whose edges carry a value. findPath returns the values along the
 * path with the fewest edges, so a shortcut edge wins over the chain it skips.
 */
public class DirectedAcyclicGraph<V, E> {

    /**
     * Outer key is the source vertex and inner key the target. LinkedHashMap keeps insertion order
     * for the search.
     */
    private final Map<V, Map<V, E>> mEdges = new LinkedHashMap<>();

    /**
     * Adds or replaces the edge from one vertex to another. An edge that would close a cycle is
     * refused.
     */
    public void addEdge(V from, V to, E edge) {
        // Checked before inserting, so a refused edge leaves the graph unchanged. Re-adding an
        // existing from-to edge passes this check.
        if (from.equals(to) || findEdges(to, from) != null) {
            throw new IllegalArgumentException("Edge " + from + " -> " + to + " makes a cycle");
        }
        Map<V, E> out = mEdges.get(from);
        if (out == null) {
            out = new LinkedHashMap<>();
            mEdges.put(from, out);
        }
        // An existing edge between the same pair has its value replaced.
        out.put(to, edge);
    }

    /**
     * Returns the edge values from one vertex to another in path order (empty when both are the
     * same vertex).
     *
     * @throws IllegalArgumentException when the graph holds no such path
     */
    public List<E> findPath(V from, V to) {
        List<E> path = findEdges(from, to);
        if (path == null) {
            throw new IllegalArgumentException("No path from " + from + " to " + to);
        }
        return path;
    }

    private List<E> findEdges(V from, V to) {
        if (from.equals(to)) {
            return new ArrayList<>();
        }
        // Breadth-first search, remembering the vertex each one was reached from.
        Map<V, V> cameFrom = new HashMap<>();
        Deque<V> queue = new ArrayDeque<>();
        queue.add(from);
        // The start vertex marks itself so it is never queued again.
        cameFrom.put(from, from);
        while (!queue.isEmpty()) {
            V current = queue.poll();
            Map<V, E> out = mEdges.get(current);
            if (out == null) {
                continue;
            }
            for (V next : out.keySet()) {
                // A vertex already reached keeps its first predecessor, which breadth-first order
                // makes one on a shortest path.
                if (cameFrom.containsKey(next)) {
                    continue;
                }
                cameFrom.put(next, current);
                // The target is checked when first discovered, so the search stops without
                // expanding the rest of its level.
                if (next.equals(to)) {
                    return collect(cameFrom, from, to);
                }
                queue.add(next);
            }
        }
        return null;
    }

    private List<E> collect(Map<V, V> cameFrom, V from, V to) {
        List<E> path = new ArrayList<>();
        V vertex = to;
        while (!vertex.equals(from)) {
            V previous = cameFrom.get(vertex);
            // For A->B->C, the walk collects the value of B->C and then A->B, and the reverse
            // below restores path order.
            path.add(mEdges.get(previous).get(vertex));
            vertex = previous;
        }
        Collections.reverse(path);
        return path;
    }
}
