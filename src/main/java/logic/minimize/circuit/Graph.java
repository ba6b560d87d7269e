package logic.minimize.circuit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * Directed graph whose nodes keep their own edge sets; the node list here fixes the order in which
 * nodes are visited.
 */
public class Graph<T> {

    private final LinkedList<Node<T>> nodes = new LinkedList<>();

    /**
     * Maps a graph to another graph.
     *
     * @param <T1>
     *            the initial type of the nodes.
     * @param <T2>
     *            the target type of the nodes.
     * @param source
     *            the source graph.
     * @param mapper
     *            converts nodes from <T1> to <T2> during traversal of {@code source}.
     * @return a new graph of {@code <T2>} elements.
     */
    public static <T1, T2> Graph<T2> transform(Graph<T1> source, NodeMapper<T1, T2> mapper) {
        final Graph<T2> res = new Graph<>();
        HashMap<Node<T1>, Node<T2>> inmap = new HashMap<>();
        // Nodes the mapper drops are skipped along with the edges that touch them.
        for (Node<T1> v : source.getNodes()) {
            Node<T2> newNode = mapNode(res, v, inmap, mapper);
            if (newNode == null) {
                continue;
            }

            for (Node<T1> w : v.getSuccessors()) {
                Node<T2> mappedSuccessor = mapNode(res, w, inmap, mapper);
                if (mappedSuccessor == null) {
                    continue;
                }
                res.addEdge(newNode, mappedSuccessor);
            }
        }
        return res;
    }

    /**
     * Returns the mapped instance of a node.
     *
     * @param <T1>
     *            the initial type of the nodes.
     * @param <T2>
     *            the target type of the nodes.
     * @param g
     *            the target graph.
     * @param v
     *            the node to map.
     * @param inmap
     *            the existing instances for the given node.
     * @param mapper
     *            the node mapper function.
     * @return the node mapped from {@code v}, or null if the mapper returns null.
     */
    private static <T1, T2> Node<T2> mapNode(Graph<T2> g, Node<T1> v, HashMap<Node<T1>, Node<T2>> inmap,
            NodeMapper<T1, T2> mapper) {
        Node<T2> newNode;
        // Caches each mapped node so a node reached through several edges is mapped and added only
        // once.
        if (!inmap.containsKey(v)) {
            newNode = mapper.map(v);
            if (newNode == null) {
                return null;
            }
            inmap.put(v, newNode);
            g.addNode(newNode);
        } else {
            newNode = inmap.get(v);
        }

        return newNode;
    }

    /**
     * Adds a {@code directed} edge between two nodes.
     *
     * @param from
     *            the source node of the edge.
     * @param to
     *            the target node of the edge.
     */
    public void addEdge(Node<T> from, Node<T> to) {
        // Edges are recorded only on nodes already in this graph; an endpoint not yet added gets
        // no entry, so add nodes first.
        for (Node<T> elem : this.nodes) {
            if (elem == from) {
                elem.getSuccessors().add(to);
            }
            if (elem == to) {
                elem.getPredecessors().add(from);
            }
        }
    }

    public void addNode(Node<T> node) {
        this.nodes.add(node);
    }

    /**
     * creates an assignment of each node to a level. A level, in a graph, is a number
     * indicating the height of a node in the graph, as seen from its farthest head(or
     * predecessor). That is, a _leaf_ node would be at depth 0, while a parent node is at depth n,
     * with n >= 1 as a direct derivative of the maximum height of its predecessors.
     *
     * @param enableSort
     *            whether the nodes of each level are sorted by the positions of their successors.
     * @return the nodes grouped by level.
     */
    public HashMap<Integer, ArrayList<Node<T>>> computeLayers(boolean enableSort) {
        HashMap<Integer, ArrayList<Node<T>>> res = new HashMap<>();
        Integer initLevel = 0;

        ArrayList<Node<T>> list = topologicalOrder();
        HashMap<Node<T>, Integer> map = new HashMap<>();

        // Visits nodes in topological order, so a node's level is final before it is read; each
        // successor is raised to at least its parent's level plus one, giving the longest-path
        // depth.
        for (int i = 0; i < list.size(); ++i) {
            Node<T> cur = list.get(i);

            if (!map.containsKey(cur)) {
                map.put(cur, initLevel);
                if (!res.containsKey(initLevel)) {
                    res.put(initLevel, new ArrayList<>());
                }
                res.get(initLevel).add(cur);
            } else {
                int l = map.get(cur);
                if (!res.containsKey(l)) {
                    res.put(l, new ArrayList<>());
                }
                res.get(l).add(cur);
            }

            int currentLevel = map.get(cur);
            for (Node<T> succ : cur.getSuccessors()) {
                if (map.containsKey(succ)) {
                    int succLevel = map.get(succ);
                    if (succLevel < currentLevel + 1) {
                        map.put(succ, currentLevel + 1);
                    }
                } else {
                    map.put(succ, currentLevel + 1);
                }
            }
        }

        if (enableSort) {
            sortLayers(res);
        }
        return res;
    }

    private void sortLayers(HashMap<Integer, ArrayList<Node<T>>> layers) {
        // Goes from the second-highest level down, ordering each level by where its nodes' first
        // successors sit in the level above; the top level keeps its order.
        for (int level = layers.size() - 2; level >= 0; --level) {
            int finalLevel = level;
            Collections.sort(layers.get(level), (v1, v2) -> {
                if (finalLevel + 1 < layers.size()) {
                    ArrayList<Node<T>> nextLayer = layers.get(finalLevel + 1);
                    // first successors and their positions in the next layer
                    Iterator<Node<T>> it1 = v1.getSuccessors().iterator();
                    Iterator<Node<T>> it2 = v2.getSuccessors().iterator();
                    Node<T> su1 = null, su2 = null;
                    // A node with no successor, or whose successor is not in the next level, sorts
                    // last.
                    int ent_su1 = Integer.MAX_VALUE, ent_su2 = Integer.MAX_VALUE;

                    if (it1.hasNext()) {
                        su1 = it1.next();
                        ent_su1 = nextLayer.indexOf(su1);
                        if (ent_su1 < 0) {
                            ent_su1 = Integer.MAX_VALUE;
                        }
                    }
                    if (it2.hasNext()) {
                        su2 = it2.next();
                        ent_su2 = nextLayer.indexOf(su2);
                        if (ent_su2 < 0) {
                            ent_su2 = Integer.MAX_VALUE;
                        }
                    }
                    // Two nodes sharing a first successor keep the order in which they were linked
                    // to it.
                    if (su1 != null && su1 == su2) {
                        // same successor: order by position among its predecessors
                        LinkedHashSet<Node<T>> succ = su1.getPredecessors();
                        int pred_1 = Node.indexOf(succ, v1), pred_2 = Node.indexOf(succ, v2);
                        return Integer.compare(pred_1 < 0 ? Integer.MAX_VALUE : pred_1, pred_2 < 0 ? Integer.MAX_VALUE : pred_2);
                    }
                    return Integer.compare(ent_su1, ent_su2);
                }
                return 0;
            });
        }
    }

    /**
     * Creates the layers from the top level down, putting the predecessors of each node of a
     * layer into the layer below it.
     *
     * @return the nodes grouped by layer.
     */
    public HashMap<Integer, ArrayList<Node<T>>> buildLayers() {
        // Assumes levels are numbered 0 to size minus 1 with no gaps, which computeLayers
        // produces; an empty graph gives size 0 and fails at the top-level lookup.
        HashMap<Integer, ArrayList<Node<T>>> levels = computeLayers(true);
        HashMap<Integer, ArrayList<Node<T>>> res = new HashMap<>();
        HashMap<Node<T>, Integer> mapNodeLayer = new HashMap<>();
        for (int i = 0; i < levels.size(); ++i) {
            res.put(i, new ArrayList<>());
        }

        int maxlevel = levels.size() - 1;
        res.put(maxlevel, levels.get(maxlevel));
        for (Node<T> o : levels.get(maxlevel)) {
            mapNodeLayer.put(o, maxlevel);
        }
        for (int i = maxlevel; i > 0; --i) {
            ArrayList<Node<T>> nodes = res.get(i);
            for (Node<T> sucs : nodes) {
                LinkedHashSet<Node<T>> predecessors = sucs.getPredecessors();
                // A node with several successors is added once for each, so a lower layer can hold
                // duplicates.
                res.get(i - 1).addAll(predecessors);
                for (Node<T> p : predecessors) {
                    mapNodeLayer.put(p, maxlevel);
                }
            }
        }
        return res;
    }

    /**
     * Orders the nodes by decreasing DFS finish time, ties broken by increasing discovery time.
     *
     * @return the nodes in topological order.
     */
    protected ArrayList<Node<T>> topologicalOrder() {
        if (this.getNodes().isEmpty()) {
            return new ArrayList<>();
        }
        HashSet<Node<T>> visited = new HashSet<>();
        Counter timestamp = new Counter();
        HashMap<Node<T>, Integer> fin = new HashMap<>();
        HashMap<Node<T>, Integer> disc = new HashMap<>();

        ArrayList<Node<T>> nodesSorted = new ArrayList<>(this.getNodes());
        for (Node<T> node : nodesSorted) {
            if (!visited.contains(node)) {
                numberDfs(node, timestamp, visited, fin, disc);
            }
        }

        // resort
        Collections.sort(nodesSorted, (Node<T> n1, Node<T> n2) -> {
            // The arguments are swapped so that later finish times come first.
            int fin1 = fin.get(n2), fin2 = fin.get(n1);
            int diff = Integer.compare(fin1, fin2);
            if (diff == 0) {
                return Integer.compare(disc.get(n1), disc.get(n2));
            }
            return diff;
        });
        return nodesSorted;
    }

    public LinkedList<Node<T>> getNodes() {
        return this.nodes;
    }

    /**
     * Depth-first search recording the discovery and finish times of every node reachable from
     * {@code v}.
     *
     * @param v
     *            the start node.
     * @param time
     *            the shared time counter.
     * @param visited
     *            the nodes already visited.
     * @param finish
     *            receives the finish time of each node.
     * @param discovery
     *            receives the discovery time of each node.
     * @param <T>
     *            the data type of the nodes.
     */
    private static <T> void numberDfs(Node<T> v, Counter time, HashSet<Node<T>> visited,
                                      HashMap<Node<T>, Integer> finish, HashMap<Node<T>, Integer> discovery) {
        // One counter is shared by discovery and finish times, so all the timestamps are distinct.
        discovery.put(v, time.count++);
        visited.add(v);
        for (Node<T> w : v.getSuccessors()) {
            if (!visited.contains(w)) {
                // Recursive, so very deep graphs can overflow the stack.
                numberDfs(w, time, visited, finish, discovery);
            }
        }
        finish.put(v, time.count++);
    }

    /**
     * Goes through the nodes in the provided graph, breadth-first.
     *
     * @param visitor
     *            called for each visited node.
     */
    public void forEachNode(NodeVisitor<T> visitor) {
        // Nodes are taken in insertion order; a node is visited again when reached later from
        // another start node.
        HashSet<Node<T>> visited = new HashSet<>();
        for (Node<T> n : this.getNodes()) {
            if (!visited.contains(n)) {
                traverse(n, visited, visitor);
            }
        }
    }

    /**
     * Breadth-first from one start node; the start node is not marked visited, so it may be
     * visited again if it is reachable from itself.
     */
    private void traverse(Node<T> zero, HashSet<Node<T>> visited, NodeVisitor<T> v) {
        LinkedList<Node<T>> que = new LinkedList<>();
        que.add(zero);

        while (!que.isEmpty()) {
            Node<T> cur = que.removeFirst();
            v.visit(cur);
            for (Node<T> successor : cur.getSuccessors()) {
                if (visited.contains(successor)) {
                    continue;
                }
                visited.add(successor);
                que.add(successor);
            }
        }
    }

    /**
     * Also removes the nodes from every remaining node's edge sets, so no edge points at a removed
     * node.
     */
    public void removeNodes(ArrayList<Node<T>> nodesToRemove) {
        this.nodes.removeAll(nodesToRemove);
        for (Node<T> n : this.nodes) {
            n.getSuccessors().removeAll(nodesToRemove);
            n.getPredecessors().removeAll(nodesToRemove);
        }
    }

    /**
     * Abstracts the process of iterating over elements of a graph.
     *
     * @param <T>
     *            the data type of the nodes.
     */
    public interface NodeVisitor<T> {

        void visit(Node<T> n);
    }

    /**
     * Maps the nodes from a graph of type T1 to one of type T2.
     *
     * @param <T1>
     *            the current type of the nodes in the input graph.
     * @param <T2>
     *            the target type of the nodes after conversion.
     */
    public interface NodeMapper<T1, T2> {

        /**
         * Creates a new node from one of type {@code <T1>} to one of type {@code <T2>}.
         *
         * @param n
         *            the source element.
         * @return the target instance of the source element.
         */
        Node<T2> map(Node<T1> n);
    }

    private static class Counter {

        /** Counter taking the time */
        public int count = 0;
    }

}
