/*
 * Boolean constant leaf formatted as "1" or "0"; it reports no law and reduces to itself, and
 * clone keeps its value.
 */
package logic.expr.node;

import androidx.core.util.Pair;

import logic.expr.Law;
import logic.expr.NodeKind;

public class ConstNode extends Expression {
    public boolean value = false;

    ConstNode() {
        super(NodeKind.CONST);
    }

    @Override
    public Expression clone() {
        ConstNode constNode = (ConstNode) Expression.create(this.type);
        constNode.value = this.value;
        return constNode;
    }


    @Override
    public Pair<Expression, Law> reduce() {
        return new Pair<>(this, Law.NONE);
    }

    @Override
    public Law getLaw() {
        return Law.NONE;
    }

    @Override
    public String format() {
        return value ? "1" : "0";
    }
}
