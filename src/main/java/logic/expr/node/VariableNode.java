/*
 * Leaf literal that holds a name and a negation flag and never rewrites itself. format appends a
 * quote when negated, so a negated A prints as A'.
 */
package logic.expr.node;

import logic.expr.Law;
import logic.expr.NodeKind;
import androidx.core.util.Pair;

public class VariableNode extends Expression {

	public String name;
	public boolean negated = false;

	protected VariableNode() {
		super(NodeKind.VAR);
	}

	@Override
	public Expression clone() {
		VariableNode n = (VariableNode) Expression.create(this.type);
		n.name = this.name;
		n.negated = this.negated;

		return n;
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
		return negated ? (name + "'") : name;
	}
}
