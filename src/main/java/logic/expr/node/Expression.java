/*
 * Base node of a Boolean expression tree: each node keeps a fixed NodeKind and public, mutable
 * left/right children. Subclasses supply clone, reduce, getLaw and format.
 */
package logic.expr.node;

import logic.expr.Law;
import logic.expr.NodeKind;
import androidx.core.util.Pair;

public abstract class Expression {

	public Expression left;
	public Expression right;

	public final NodeKind type;

	protected Expression(NodeKind type) {
		this.type = type;
	}

	/**
	 * Factory that maps each listed kind to its node class; any other kind throws
	 * IllegalArgumentException.
	 */
	public static Expression create(NodeKind type) {
		switch (type) {
		case CONST:
			return new ConstNode();
		case AND:
			return new AndNode();
		case OR:
			return new OrNode();
		case NOT:
			return new NotNode();
		case VAR:
			return new VariableNode();
		case XOR:
			return new XorNode();
		}

		throw new IllegalArgumentException("Invalid node type passed!!! Cannot create expression tree node.");
	}

	// strips all parentheses, then splits by the given regex
	public static String[] splitWithoutParens(String term, String regex) {
		// For example, (A.B)+C split on \\+ gives A.B and C.
		term = term.replaceAll("[()]", "");
		return term.split(regex);
	}

	@Override
	public abstract Expression clone();

	public abstract Pair<Expression, Law> reduce();

	public abstract Law getLaw();

	// toString
	public abstract String format();
}
