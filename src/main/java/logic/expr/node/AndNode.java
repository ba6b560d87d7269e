/*
 * Conjunction node whose two operands are left and right. getLaw picks one applicable law in a
 * fixed order (constant, complement, shared factor, distribution), and reduce carries it out. Most
 * rewrites work on text: children are formatted with "." for AND, "+" for OR and a trailing "'"
 * for negation, the pieces are recombined as a string and the result is parsed back into a new
 * subtree with ExpressionTree.parse.
 */
package logic.expr.node;

import androidx.core.util.Pair;

import logic.expr.ExpressionTree;
import logic.expr.Law;
import logic.expr.NodeKind;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

public class AndNode extends CompoundNode {
    AndNode() {
        super(NodeKind.AND);
    }

    /**
     * Result of any complement case, since x.x' is 0.
     */
    private Expression makeFalse() {
        ConstNode constNode = (ConstNode) Expression.create(NodeKind.CONST);
        constNode.value = false;
        return constNode;
    }

    /**
     * Puts shared factors first and then the remaining factors of each side; with "a.b" and "b.c",
     * common is [b] and the result parses "b.a.c".
     */
    private Pair<Expression, Law> mergeIdempotent(String left, String right) {
        Vector<String> common = commonFactors(left, right);
        StringBuilder merged = new StringBuilder();

        String[] l = Expression.splitWithoutParens(left, "\\.");
        String[] r = Expression.splitWithoutParens(right, "\\.");

        for (String a : common)
            merged.append(merged.length() != 0 ? "." + a : a);

        for (String a : l)
            if (!common.contains(a))
                merged.append(merged.length() != 0 ? "." + a : a);

        for (String a : r)
            if (!common.contains(a))
                merged.append(merged.length() != 0 ? "." + a : a);

        return new Pair<>(ExpressionTree.parse(merged.toString()), Law.IDEMPOTENT);
    }

    /**
     * Mutates this node and returns the surviving child: 1.x gives x, while x.0 or 0.x gives the 0
     * constant.
     */
    private Expression simplifyIdentity() {
        NodeKind type = this.left.type;
        if (type == NodeKind.CONST) {
            ConstNode constNode = (ConstNode) this.left;
            if (constNode.value) {
                this.left = this.right;
            }
            // When the left constant is 0 it stays as the result and the other operand is dropped.
            this.right = null;
        } else if (this.right.type == NodeKind.CONST) {
            ConstNode constNode = (ConstNode) this.right;
            if (constNode.value) {
                this.right = null;
            } else {
                // Moves the 0 constant to the left so that it is the child returned.
                this.left = this.right;
                this.right = null;
            }
        }
        return this.left;
    }


    /**
     * Returns the right-hand factors, in right-hand order, that also occur among the left factors;
     * a factor repeated on the right is listed again.
     */
    protected static Vector<String> commonFactors(String left, String right) {
        String[] l = Expression.splitWithoutParens(left, "\\.");
        String[] r = Expression.splitWithoutParens(right, "\\.");
        HashSet<String> set = new HashSet<>();
        Collections.addAll(set, l);
        Vector<String> result = new Vector<>();
        for (String var : r)
            if (set.contains(var))
                result.add(var);
        return result;
    }

    /**
     * Toggles one trailing prime: "a" gives "a'" and "a'" gives "a".
     */
    protected static String complementOf(String v) {
        return v.contains("'") ? v.substring(0, v.length() - 1) : v + "'";

    }

    /**
     * Matches each left factor with at most one unused right factor equal to its complement.
     */
    private Law classifyComplement(String left, String right) {
        String[] l = Expression.splitWithoutParens(left, "\\.");
        String[] r = Expression.splitWithoutParens(right, "\\.");
        int matched = 0;
        boolean complement = false;
        HashSet<Integer> used = new HashSet<>();
        for (int i = 0; i < l.length; i++) {
            String comp = complementOf(l[i]);
            for (int j = 0; j < r.length; j++) {
                if (r[j].equals(comp) && !used.contains(j)) {
                    used.add(j);
                    matched++;
                    complement = true;
                    break;
                }
            }
        }
        // A lone pair such as "a" with "a'" gives COMPLEMENT; extra factors, as in "a.b" with
        // "a'", give COMPLEMENT_AND_ANNULMENT; both reduce to 0.
        boolean beyondSinglePair = l.length > 1 || r.length > 1 || matched != l.length;
        if (beyondSinglePair && complement)
            return Law.COMPLEMENT_AND_ANNULMENT;
        return complement ? Law.COMPLEMENT : Law.NONE;
    }

    @Override
    public Expression clone() {
        return super.clone();
    }

    @Override
    public Pair<Expression, Law> reduce() {
        // Children are formatted before getLaw runs, since distribute and mergeIdempotent work on
        // these strings.
        String left = this.left.format();
        String right = this.right.format();
        Law result = this.getLaw();
        switch (result) {
            case ANNULMENT:
            case IDENTITY:
                return new Pair<>(simplifyIdentity(), result);
            case DISTRIBUTIVE:
                return distribute(left, right);
            case COMPLEMENT_AND_ANNULMENT:
            case COMPLEMENT:
                return new Pair<>(makeFalse(), result);
            case IDEMPOTENT:
                return mergeIdempotent(left, right);
            default:
                // NONE leaves this node unchanged.
                return new Pair<>(this, Law.NONE);
        }
    }

    @Override
    public Law getLaw() {
        String result = this.format();
        boolean hasBalancedParens = ExpressionTree.hasBalancedParens(result);
        Law value = constantLaw();
        if (value != Law.NONE)
            return value;
        // The string-based complement and shared-factor checks run only when hasBalancedParens
        // holds, i.e. no '+' sits inside parentheses of the formatted node.
        if (hasBalancedParens) {
            value = constantLaw();
            if (value != Law.NONE)
                return value;
            value = classifyComplement(this.left.format(), this.right.format());
            if (value != Law.NONE)
                return value;
            Vector<String> common = commonFactors(this.left.format(), this.right.format());
            if (!common.isEmpty())
                return Law.IDEMPOTENT;
        }
        // Distribution is tried last, after every simplifying law.
        if (canDistribute())
            return Law.DISTRIBUTIVE;
        return Law.NONE;
    }

    @Override
    public String format() {
        String l = this.left.format();
        String r = this.right.format();
        // OR operands are parenthesised because "." binds tighter: AND over a and b+c formats as
        // "a.(b+c)".
        l = this.left.type == NodeKind.OR ? "(" + l + ")" : l;
        r = this.right.type == NodeKind.OR ? "(" + r + ")" : r;
        return l + "." + r;
    }

    @Override
    public boolean canDistribute() {
        // A grouped node is never distributed.
        if (!super.canDistribute() || this.grouped) return false;
        NodeKind l = this.left.type;
        NodeKind r = this.right.type;
        return l == NodeKind.OR || r == NodeKind.OR;
    }

    /**
     * Multiplies out every pair of '+' terms: "a+b" with "c" becomes "a.c+b.c", which is then
     * reparsed.
     */
    public Pair<Expression, Law> distribute(String left, String right) {
        String[] splitLeft = splitWithoutParens(left, "\\+");
        String[] splitRight = splitWithoutParens(right, "\\+");

        StringBuilder distributedExprBuilder = new StringBuilder();
        for (String l : splitLeft)
            for (String r : splitRight) {
                String s = l + "." + r;
                if (distributedExprBuilder.length() != 0)
                    s = "+" + s;
                distributedExprBuilder.append(s);
            }

        Expression distributedExpr = ExpressionTree.parse(distributedExprBuilder.toString());
        return new Pair<>(distributedExpr, Law.DISTRIBUTIVE);
    }

    public Law constantLaw() {
        // The left constant wins when both are constants; 1 yields IDENTITY and 0 yields
        // ANNULMENT.
        if (this.left.type == NodeKind.CONST || this.right.type == NodeKind.CONST)
            return this.left.type == NodeKind.CONST ? ((ConstNode) this.left).value ? Law.IDENTITY : Law.ANNULMENT : ((ConstNode) this.right).value ? Law.IDENTITY : Law.ANNULMENT;
        return Law.NONE;
    }
}
