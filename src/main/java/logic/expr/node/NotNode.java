/*
 * Negation node whose operand sits in left. reduce pushes the negation one level down: it flips a
 * constant or a variable's negated flag in place, drops a double negation, or applies De Morgan to
 * an AND or OR child by building the opposite operator over two new NOT nodes. getLaw
 * distinguishes SOLVE_NOT_CHILD from DEMORGAN by comparing the child's formatted string with
 * ExpressionMinimizer's minimized form.
 */
package logic.expr.node;

import androidx.core.util.Pair;

import logic.expr.Law;
import logic.expr.NodeKind;
import app.regex.ExpressionMinimizer;

public class NotNode extends Expression {


    protected NotNode() {
        super(NodeKind.NOT);
    }

    @Override
    public Expression clone() {
        return Expression.create(this.type);
    }

    /**
     * Reductions of leaf children mutate the child and return it, so the NOT node itself is
     * discarded.
     */
    @Override
    public Pair<Expression, Law> reduce() {
        Expression child = this.left;
        NodeKind childType = child.type;

        if (childType == NodeKind.CONST) {
            ConstNode constNode = (ConstNode) child;
            constNode.value = !constNode.value;
            return new Pair<>(constNode, Law.NONE);
        }

        if (childType == NodeKind.VAR) {
            VariableNode varNode = (VariableNode) child;
            varNode.negated = !varNode.negated;
            return new Pair<>(varNode, Law.NONE);
        }

        if (childType == NodeKind.NOT) {
            // Returns the grandchild, so a double negation over x yields x.
            return new Pair<>(child.left, Law.NONE);
        }
        Expression l = child.left;
        Expression r = child.right;

        // Each operand of the child gets its own new NOT, so NOT over a.b becomes a'+b' once those
        // NOTs reduce.
        Expression l2 = Expression.create(NodeKind.NOT);
        Expression r2 = Expression.create(NodeKind.NOT);
        l2.left = l;
        r2.left = r;

        NodeKind leftType = this.left.type;
        Expression demorganNode = null;

        if (leftType == NodeKind.AND) {
            demorganNode = Expression.create(NodeKind.OR);
        } else if (leftType == NodeKind.OR) {
            demorganNode = Expression.create(NodeKind.AND);
        }
        if (demorganNode != null) {
            demorganNode.left = l2;
            demorganNode.right = r2;
            return new Pair<>(demorganNode, Law.DEMORGAN);
        }
        // A child of any other kind, such as XOR, yields a null subtree and NONE.
        return new Pair<>(null, Law.NONE);
    }

    @Override
    public Law getLaw() {
        NodeKind childType = this.left.type;
        // Only AND and OR children can report a law; leaf children reduce without one.
        if (childType == NodeKind.AND || childType == NodeKind.OR) {
            String expression = this.left.format();
            String min = ExpressionMinimizer.minimize(expression);
            return !ExpressionMinimizer.isEquivalent(expression, min) ? Law.SOLVE_NOT_CHILD : Law.DEMORGAN;
        }
        return Law.NONE;
    }

    @Override
    public String format() {
        NodeKind childType = this.left.type;
        // Leaves take a bare prime ("a'"); compound children are parenthesised, as in "(a.b)'".
        if (childType == NodeKind.CONST || childType == NodeKind.VAR)
            return this.left.format() + "'";
        else
            return "(" + this.left.format() + ")'";
    }


}
