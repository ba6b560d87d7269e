package logic.minimize.circuit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Circuit extends Graph<Gate> {

    /**
     * Removes NOT gates whose only successor is also a NOT, linking around each pair so the
     * signal passes straight through.
     */
    public void removeDoubleNegation() {
        ArrayList<Node<Gate>> nodeElimination = new ArrayList<>();
        forEachNode(node -> {
            // A node already in the list is skipped, so each NOT belongs to at most one pair.
            if (node.getData().getType() == GateType.NOT && !nodeElimination.contains(node)) {
                // a NOT that also drives other gates stays, so they keep the inverted signal
                Iterator<Node<Gate>> successors = node.getSuccessors().iterator();
                if (!successors.hasNext())
                    return;

                Node<Gate> successor = successors.next();
                if (successor.getData().getType() == GateType.NOT && !nodeElimination.contains(successor) && !successors.hasNext()) {
                    nodeElimination.add(node);
                    nodeElimination.add(successor);
                }
            }
        });

        // connect around each collected NOT pair, then remove the pairs from the circuit.

        for (Node<Gate> node : nodeElimination) {
            // Assumes every collected NOT has a predecessor; walks back past other collected nodes
            // to the first node that stays.
            Node<Gate> firstPred = node.getPredecessors().iterator().next();
            while (nodeElimination.contains(firstPred))
                firstPred = firstPred.getPredecessors().iterator().next();

            // Each successor that stays is fed from firstPred; a successor that is itself
            // collected is linked when its own turn comes.
            for (Node<Gate> succ : node.getSuccessors()) {
                if (!nodeElimination.contains(succ) && firstPred != null) {
                    this.addEdge(firstPred, succ);
                }
            }
        }
        // Removal comes after all bypass edges, since the walks above follow edges through nodes
        // that are still present.
        this.removeNodes(nodeElimination);
    }

    /**
     * Transforms the current circuit to a circuit of only gates of types NAND, NOT and VARIABLES
     * @return a new circuit with only NAND, NOT and VARIABLE gates.
     */
    public Circuit toNandCircuit() {
        // Builds a fresh circuit; this one is left unchanged.
        Circuit res = new Circuit();
        // mapping from the nodes of the current circuit to their outputs in the new one
        HashMap<Node<Gate>, Node<Gate>> input = new HashMap<>();
        // For each source node, the gates in the new circuit that its inputs must feed.
        HashMap<Node<Gate>, ArrayList<Node<Gate>>> inversions = new HashMap<>();

        // three gates are involved in the creation of nand gates
        forEachNode(n -> {
            switch (n.getData().getType()) {
                case NOT: {
                    Gate gate = new Gate(GateType.NOT);
                    Node<Gate> notNode = new Node<>(gate);
                    res.addNode(notNode);
                    input.put(n, notNode);
                    ArrayList<Node<Gate>> invertedGateInput = new ArrayList<>();
                    invertedGateInput.add(notNode);
                    inversions.put(n, invertedGateInput);
                } break;
                // AND becomes NAND followed by NOT: the NAND takes the inputs and the NOT is the
                // output.
                case AND: {
                    // 1. add the NAND gate.
                    Gate gate = new Gate(GateType.NAND);
                    Node<Gate> nandNode = new Node<>(gate);

                    // 2. add the NOT gate, next to the nand.
                    Gate gate2 = new Gate(GateType.NOT);
                    Node<Gate> notNode = new Node<>(gate2);

                    res.addNode(nandNode);
                    res.addNode(notNode);
                    res.addEdge(nandNode, notNode);
                    input.put(n, notNode);

                    ArrayList<Node<Gate>> invertedGateInput = new ArrayList<>();
                    invertedGateInput.add(nandNode);
                    inversions.put(n, invertedGateInput);
                } break;
                // OR becomes a NAND over inverted inputs, one NOT per predecessor, by De Morgan's
                // law.
                case OR: {
                    Gate gate = new Gate(GateType.NAND);
                    Node<Gate> nandNode = new Node<>(gate);
                    res.addNode(nandNode);
                    input.put(n, nandNode);
                    ArrayList<Node<Gate>> invertedGateInput = new ArrayList<>();
                    for (Node<Gate> p: n.getPredecessors()) {
                        Node<Gate> mInv = new Node<>(new Gate(GateType.NOT));
                        res.addNode(mInv);
                        res.addEdge(mInv, nandNode);
                        invertedGateInput.add(mInv);
                    }
                    inversions.put(n, invertedGateInput);
                } break;
                case VAR: {
                    Gate gate = new Gate(GateType.VAR, n.getData().getVariable());
                    Node<Gate> varNode = new Node<>(gate);
                    res.addNode(varNode);
                    input.put(n, varNode);
                    ArrayList<Node<Gate>> inv = new ArrayList<>();
                    inv.add(varNode);
                    inversions.put(n, inv);
                } break;
            }
        });

        // Second pass wires each source predecessor's output into the gate recorded in the
        // inversions map.
        forEachNode(n -> {
            int j = 0;
            Node<Gate> mtmp;
            switch (n.getData().getType()) {
                case AND:
                case NOT:
                    mtmp = inversions.get(n).get(0);
                    for (Node<Gate> p : n.getPredecessors()) {
                        res.addEdge(input.get(p), mtmp);
                    }
                    break;
                case OR:
                    ArrayList<Node<Gate>> invGates = inversions.get(n);
                    for (Node<Gate> m : n.getPredecessors()) {
                        mtmp = input.get(m);
                        // Pairs predecessors with inverters by iteration order; this holds because
                        // both passes iterate the same LinkedHashSet.
                        res.addEdge(mtmp, invGates.get(j++));
                    }
                    break;
                case VAR:
                    break;
            }
        });

        // single sub-optimization over the formula
        res.removeDoubleNegation();
        return res;
    }

    /**
     * Mirrors toNandCircuit with the roles of AND and OR swapped, producing only NOR, NOT and VAR
     * gates.
     */
    public Circuit toNorCircuit() {
        Circuit res = new Circuit();
        // mapping from the nodes of the current circuit to their outputs in the new one
        HashMap<Node<Gate>, Node<Gate>> input = new HashMap<>();
        HashMap<Node<Gate>, ArrayList<Node<Gate>>> inversions = new HashMap<>();

        // three gates are involved in the creation of nor gates
        forEachNode(n -> {
            switch (n.getData().getType()) {
                case NOT: {
                    Gate gate = new Gate(GateType.NOT);
                    Node<Gate> notNode = new Node<>(gate);
                    res.addNode(notNode);
                    input.put(n, notNode);
                    ArrayList<Node<Gate>> invertedGateInput = new ArrayList<>();
                    invertedGateInput.add(notNode);
                    inversions.put(n, invertedGateInput);
                } break;
                // OR becomes NOR followed by NOT.
                case OR: {
                    // 1. add the NOR gate.
                    Gate gate = new Gate(GateType.NOR);
                    Node<Gate> norNode = new Node<>(gate);

                    // 2. add the NOT gate, next to the nor.
                    Gate gate2 = new Gate(GateType.NOT);
                    Node<Gate> notNode = new Node<>(gate2);

                    res.addNode(norNode);
                    res.addNode(notNode);
                    res.addEdge(norNode, notNode);
                    input.put(n, notNode);

                    ArrayList<Node<Gate>> invertedGateInput = new ArrayList<>();
                    invertedGateInput.add(norNode);
                    inversions.put(n, invertedGateInput);
                } break;
                // AND becomes a NOR over inverted inputs, one NOT per predecessor, by De Morgan's
                // law.
                case AND: {
                    Gate gate = new Gate(GateType.NOR);
                    Node<Gate> norNode = new Node<>(gate);
                    res.addNode(norNode);
                    input.put(n, norNode);
                    ArrayList<Node<Gate>> invertedGateInput = new ArrayList<>();
                    for (Node<Gate> p: n.getPredecessors()) {
                        Node<Gate> mInv = new Node<>(new Gate(GateType.NOT));
                        res.addNode(mInv);
                        res.addEdge(mInv, norNode);
                        invertedGateInput.add(mInv);
                    }
                    inversions.put(n, invertedGateInput);
                } break;
                case VAR: {
                    Gate gate = new Gate(GateType.VAR, n.getData().getVariable());
                    Node<Gate> varNode = new Node<>(gate);
                    res.addNode(varNode);
                    input.put(n, varNode);
                    ArrayList<Node<Gate>> inv = new ArrayList<>();
                    inv.add(varNode);
                    inversions.put(n, inv);
                } break;
            }
        });

        forEachNode(n -> {
            int j = 0;
            Node<Gate> mtmp;
            switch (n.getData().getType()) {
                case NOT:
                case OR:
                    mtmp = inversions.get(n).get(0);
                    for (Node<Gate> p : n.getPredecessors()) {
                        res.addEdge(input.get(p), mtmp);
                    }
                    break;
                case AND:
                    ArrayList<Node<Gate>> invGates = inversions.get(n);
                    for (Node<Gate> m : n.getPredecessors()) {
                        mtmp = input.get(m);
                        res.addEdge(mtmp, invGates.get(j++));
                    }
                    break;
                case VAR:
                    break;
            }
        });

        // single sub-optimization over the formula
        res.removeDoubleNegation();
        return res;
    }
}
