/*
 * Holds a Boolean expression as a tree of Expression nodes, parsed from a string by tokenizing it
 * and building nodes with TruthSetEvaluator. simplify rewrites the tree one law at a time:
 * simplifyAt searches depth-first for the first node whose law is not NONE and hands that node to
 * a caller-supplied Rule, which returns the replacement subtree. equals, hashCode and toString all
 * use the same pre-order serialization, so two trees are equal exactly when their shape, node
 * kinds, values, names and grouping match.
 */
package logic.expr;

import androidx.core.util.Pair;

import logic.minimize.BaseUtils;
import logic.expr.node.AndNode;
import logic.expr.node.CompoundNode;
import logic.expr.node.ConstNode;
import logic.expr.node.Expression;
import logic.expr.node.OrNode;
import logic.expr.node.VariableNode;
import parser.TruthSetEvaluator;

public class ExpressionTree {
    /**
     * Replaced by each simplify call with the subtree that simplifyAt returns for the old root.
     */
    public Expression root;
    /**
     * When true, simplifyAt visits the right child before the left, so a different law can fire
     * first.
     */
    private final boolean reversed;

    /**
     * Used only by clone, which fills in root afterwards.
     */
    private ExpressionTree(boolean reversed) {
        this.reversed = reversed;
    }

    public ExpressionTree(String expression) {
        root = parse(expression);
        reversed = false;
    }

    /**
     * Deep copy: clone supplies the node's own data and the children are rebuilt recursively, so
     * the copy shares no child links with the source.
     */
    private static Expression copyNode(Expression current) {
        if (current != null) {
            Expression copy = current.clone();
            copy.left = copyNode(current.left);
            copy.right = copyNode(current.right);
            return copy;
        } else {
            return null;
        }
    }


    public static Expression parse(String exp) {
        BaseUtils.ParseResult result = BaseUtils.tokenize(exp);
        if (result != null && result.tokens != null)
            return TruthSetEvaluator.toExpression(result.tokens);
        // Reached when tokenize returns null or yields no token list.
        throw new IllegalArgumentException("Invalid exp in create Tree ====> " + exp);
    }

    /**
     * Counts parentheses separately in each '+'-separated piece, so a '+' inside parentheses makes
     * it false: "a.b+c" gives true, but "a.(b+c)" splits into "a.(b" and "c)" and gives false.
     */
    public static boolean hasBalancedParens(String expression) {
        for (String p : expression.split("\\+")) {
            int count = 0;
            for (int i = 0; i < p.length(); i++)
                if (p.charAt(i) == '(') count++;
                else if (p.charAt(i) == ')') count--;
            if (count != 0) return false;
        }
        return true;
    }

    // Pre-order serialization; "~" marks a missing child
    private String serialize(Expression expression) {
        // Leaf children print as "~", so a variable a serializes to "a ~~" and AND over a and b'
        // to "AND a ~~b' ~~".
        if (expression == null)
            return "~";

        String left = serialize(expression.left);
        String right = serialize(expression.right);
        String s;
        if (expression instanceof ConstNode) {
            s = ((ConstNode) expression).value ? "1" : "0";
        } else {
            if (expression instanceof VariableNode)
                s = ((VariableNode) expression).name + (((VariableNode) expression).negated ? "'" : "");
            else
                s = expression.type.name();
        }
        // Grouped compound nodes get "@", so trees that differ only in grouping are not equal.
        if (expression instanceof CompoundNode && ((((CompoundNode) expression).grouped))) {
            s += "@";
        }
        return s + " " + left + right;
    }


    /**
     * Returns the replacement for this subtree paired with the law applied, or Law.NONE when
     * nothing fired; at most one rewrite happens per call.
     */
    private Pair<Expression, Law> simplifyAt(Expression expression, Rule rule) {
        if (expression == null) return new Pair<>(null, Law.NONE);
        // Constant children of AND and OR are handled here before descending, so 1.x is collapsed
        // at this node rather than inside x.
        if (expression.type == NodeKind.AND) {
            Law value = ((AndNode) expression).constantLaw();
            if (value != Law.NONE)
                return rule.applyRule(expression, value);
        }
        if (expression.type == NodeKind.OR) {
            Law value = ((OrNode) expression).identityOrAnnulment();
            if (value != Law.NONE)
                return rule.applyRule(expression, value);
        }
        // The replacement is stored back even when no law fired, because applyRule may still
        // return a reduced node.
        Pair<Expression, Law> result = simplifyAt(reversed ? expression.right : expression.left, rule);
        if (!reversed)
            expression.left = result.first;
        else expression.right = result.first;
        // Stops as soon as the first child reports a law, leaving the second child and this node
        // for a later call.
        if (result.second != Law.NONE)
            return new Pair<>(expression, result.second);

        result = simplifyAt(reversed ? expression.left : expression.right, rule);
        if (!reversed) expression.right = result.first;
        else expression.left = result.first;
        if (result.second != Law.NONE)
            return new Pair<>(expression, result.second);
        // Both children reported NONE, so this node's own law decides the rewrite.
        return rule.applyRule(expression, expression.getLaw());
    }


    @Override
    public ExpressionTree clone() {
        ExpressionTree expressionTree = new ExpressionTree(reversed);
        expressionTree.root = copyNode(this.root);
        return expressionTree;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof ExpressionTree)
            return serialize(this.root).equals(serialize(((ExpressionTree) object).root));
        return false;
    }

    /**
     * Callers loop on this until the returned law is NONE to reach a fixed point.
     */
    public Pair<Expression, Law> simplify(Rule rule) {
        Pair<Expression, Law> simplify = simplifyAt(root, rule);
        root = simplify.first;
        return simplify;
    }

    @Override
    public int hashCode() {
        return serialize(root).hashCode();
    }


    @Override
    public String toString() {
        return serialize(root);
    }


    /**
     * Strategy supplied by the caller; rewrite may return null to fall back to the node's own
     * reduce.
     */
    public static abstract class Rule {
        public abstract Pair<Expression, Law> rewrite(Expression expression, Law lawHit);

        public Pair<Expression, Law> applyRule(Expression expression, Law lawHit) {
            Pair<Expression, Law> pair = rewrite(expression, lawHit);
            if (pair == null) return expression.reduce();
            // A NOT with no law still reduces itself, which pushes the negation into a constant or
            // variable.
            if (expression.type == NodeKind.NOT && lawHit == Law.NONE)
                return expression.reduce();
            return pair;
        }
    }
}
