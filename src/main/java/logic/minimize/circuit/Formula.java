/*
 * Parses an expression string as a sum of products and builds a two-level gate circuit from it.
 * Each literal becomes a VAR node, behind a NOT when negated. Each product of several literals
 * feeds an AND node, and an OR node joins the products when there are two or more. The circuit is
 * built once in the constructor, and the NAND and NOR methods hand back new circuits converted
 * from it.
 */
package logic.minimize.circuit;

import logic.minimize.SopExpression;

import java.util.ArrayList;

public class Formula {

    /**
     * Set only by buildCircuit, which the constructor calls.
     */
    Circuit circuit;

    public Formula(String expr) {
        buildCircuit(new SopExpression(expr));
    }

    /**
     * With one product no OR is added, so that product's node is the output. With no products the
     * circuit stays empty.
     */
    private void buildCircuit(SopExpression res) {
        circuit = new Circuit();
        ArrayList<Node<Gate>> listProducts = new ArrayList<>();

        for (SopExpression.Product p : res.products) {
            Node<Gate> product = buildProduct(circuit, p);
            listProducts.add(product);
        }

        if (res.products.size() > 1) {
            Gate gate = new Gate(GateType.OR);
            Node<Gate> sum = new Node<>(gate);
            this.circuit.addNode(sum);
            for (Node<Gate> product : listProducts) {
                this.circuit.addEdge(product, sum);
            }
        }
    }

    private Node<Gate> buildProduct(Circuit circuit, SopExpression.Product p) {
        ArrayList<Node<Gate>> listLiterals = new ArrayList<>();
        // A one-literal product returns the literal's node directly, with no AND.
        if (p.literals.size() == 1) {
            return buildLiteral(circuit, p.literals.get(0));
        }
        for (SopExpression.Literal l : p.literals) {
            Node<Gate> literal = buildLiteral(circuit, l);
            listLiterals.add(literal);
        }

        Gate gate = new Gate(GateType.AND);
        Node<Gate> product = new Node<>(gate);
        circuit.addNode(product);

        for (Node<Gate> literal : listLiterals) {
            circuit.addEdge(literal, product);
        }
        return product;
    }

    /**
     * Every call makes a new VAR node, so a name repeated across products yields separate nodes.
     */
    private Node<Gate> buildLiteral(Circuit circuit, SopExpression.Literal l) {
        Gate gate = new Gate(GateType.VAR, l.name);
        Node<Gate> literal = new Node<>(gate);
        circuit.addNode(literal);

        // The VAR feeds the NOT, and the NOT is returned as the literal's output.
        if (l.negated) {
            Node<Gate> not = new Node<>(new Gate(GateType.NOT));
            circuit.addNode(not);
            circuit.addEdge(literal, not);
            return not;
        }
        return literal;
    }

    public Circuit toNandCircuit() { return circuit.toNandCircuit(); }

    public Circuit toNorCircuit() {
        return circuit.toNorCircuit();
    }
}
