package logic.minimize.circuit;

import java.util.LinkedHashSet;

/**
 * A graph node; its edge sets keep insertion order, which the conversions and layer sorting rely
 * on.
 */
public final class Node<T> {

    private final LinkedHashSet<Node<T>> successors = new LinkedHashSet<>();
    private final LinkedHashSet<Node<T>> predecessors = new LinkedHashSet<>();
    private final T data;

    public Node(T data) {
        this.data = data;
    }

    /**
     * Finds the position of a node in an ordered set of nodes by a linear search, comparing
     * with {@code equals}.
     *
     * @param arr
     *         the set to search.
     * @param elem
     *         the element to locate.
     * @param <T>
     *         the data type of the node.
     * @return the index of {@code elem} in {@code arr}, or -1 if it is absent.
     */
    public static <T> int indexOf(LinkedHashSet<Node<T>> arr, Node<T> elem) {
        int i = 0;
        for (Node<T> z : arr) {
            if (elem.equals(z)) {
                return i;
            }
            ++i;
        }

        return -1;
    }

    public T getData() {
        return this.data;
    }

    /**
     * Returns the live set, so changes made through it alter the graph.
     */
    public LinkedHashSet<Node<T>> getSuccessors() {
        return this.successors;
    }

    public LinkedHashSet<Node<T>> getPredecessors() {
        return this.predecessors;
    }

}
