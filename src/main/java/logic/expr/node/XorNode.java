/*
 * XOR node that reduces itself to a sum of products. It formats both operands in parentheses
 * around ⊕, rewrites that text through BaseUtils.replaceOperation and reparses the result; getLaw
 * reports XOR in every case.
 */
package logic.expr.node;

import logic.minimize.BaseUtils;
import logic.expr.ExpressionTree;
import logic.expr.Law;
import logic.expr.NodeKind;
import androidx.core.util.Pair;

public class XorNode extends Expression {

	protected XorNode() {
		super(NodeKind.XOR);
	}

	@Override
	public Expression clone() {
		return Expression.create(this.type);
	}

	@Override
	public Pair<Expression, Law> reduce() {
		String str = this.format();

		// rewrite the XOR around its operator as sum of products
		str = BaseUtils.replaceOperation(str, str.indexOf("\u2295"), (l, r, pl, pr) -> {
			// Constant shortcuts: 1⊕r becomes r', 0⊕r becomes r, l⊕1 becomes l', and l⊕0 leaves l.
			// Otherwise l'.r+l.r' is built.
			if (l.equals("1") || l.equals("(1)")) {
				l = r + "'";
			} else if (l.equals("0") || l.equals("(0)")) {
				l = r;
			} else if (r.equals("1") || r.equals("(1)")) {
				l += "'";
			} else if (r.equals("0") || r.equals("(0)")) {

			} else { // no shortcuts found
				l = "(" + l + "'." + r + "+" + l + "." + r + "'" + ")";
			}

			return pl + l + pr;
		});

		Expression ex = ExpressionTree.parse(str);
		return new Pair<>(ex, Law.XOR);
	}

	@Override
	public Law getLaw() {
		return Law.XOR;
	}

	@Override
	public String format() {
		return "(" + left.format() + ")" + "\u2295" + "(" + right.format() + ")";
	}
}
