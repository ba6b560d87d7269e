/*
 * Base for two-operand nodes, adding the grouped flag, which blocks AndNode distribution and adds
 * "@" to serialized trees.
 */
package logic.expr.node;

import logic.expr.NodeKind;

public abstract class CompoundNode extends Expression {
    public boolean grouped = false;

    protected CompoundNode(NodeKind type) {
        super(type);
    }

    @Override
    public Expression clone() {
        // Copies only the kind and the grouped flag; ExpressionTree.copyNode attaches copied
        // children.
        CompoundNode newNode = (CompoundNode) Expression.create(this.type);
        newNode.grouped = this.grouped;
        return newNode;
    }

    public boolean canDistribute() {
        return true;
    }
}
