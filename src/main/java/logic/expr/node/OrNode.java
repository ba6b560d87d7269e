/*
 * Simplifies an OR node by choosing one Boolean law and rebuilding the result. getLaw tests the
 * laws in priority order, and reduce calls it again and dispatches to the matching rewrite. Most
 * rewrites format both children, strip all parentheses, split the text into sum terms on '+' and
 * product literals on '.', join new text and hand it to ExpressionTree.parse. In those cases the
 * returned tree is a new one rather than this node.
 */
package logic.expr.node;

import logic.expr.ExpressionTree;
import logic.expr.Law;
import logic.expr.NodeKind;
import app.regex.ExpressionMinimizer;
import androidx.core.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

public class OrNode extends CompoundNode {

	OrNode() {
		super(NodeKind.OR);
	}

	/**
	 * Absorption: each greedy pair keeps only the smaller of its two literal sets, so A with A.B
	 * pairs (0,0) and commonTerm yields A. Unpaired terms from both sides follow unchanged, and
	 * the joined text is reparsed.
	 */
	private Pair<Expression, Law> absorb(String lt, String rt) {
		String[] l = Expression.splitWithoutParens(lt, "\\+");
		String[] r = Expression.splitWithoutParens(rt, "\\+");

		Vector<Pair<Integer, Integer>> v = this.pairTerms(l, r);
		String simp = this.joinRemaining(v, l, r);
		Expression e = ExpressionTree.parse(simp);
		return new Pair<>(e, Law.ABSORPTION);
	}

	/**
	 * Looks for a lone literal on the left that equals the toggleQuote form of a lone literal on
	 * the right; any match turns the whole OR into the constant true. A with A' gives COMPLEMENT,
	 * while A+B with A' gives COMPLEMENT_AND_IDENTITY.
	 */
	private Pair<Expression, Law> complement(String lt, String rt, boolean isDry) {
		String[] l = Expression.splitWithoutParens(lt, "\\+");
		String[] r = Expression.splitWithoutParens(rt, "\\+");

		String found = null;

		for (String a : l) {
			String[] lv = Expression.splitWithoutParens(a, "\\.");
			// Product terms such as B.C are skipped, so only single-literal terms can form a
			// complement pair.
			if (lv.length > 1) {
				continue;
			}

			for (String b : r) {
				String[] rv = Expression.splitWithoutParens(b, "\\.");
				if (rv.length > 1) {
					continue;
				}

				String com = ExpressionMinimizer.toggleQuote(rv[0]);
				if (lv[0].equals(com)) {
					found = a;
					break;
				}
			}
		}

		if (found != null) {
			ConstNode ret = (ConstNode) Expression.create(NodeKind.CONST);
			ret.value = true;

			if (l.length == 1 && r.length == 1) {
				return new Pair<>(ret, Law.COMPLEMENT);
			} else {
				return new Pair<>(ret, Law.COMPLEMENT_AND_IDENTITY);
			}
		}

		return new Pair<>(null, Law.NONE);
	}

	/**
	 * Greedy distribution: each left sum term is matched with the first unused right sum term that
	 * distributeTerm can rewrite. The rewritten text replaces the left term, and that right term
	 * is marked used so it is not emitted again. Left terms with no partner are kept as they were.
	 * In dry mode the first success returns at once with DISTRIBUTIVE and no expression.
	 */
	private Pair<Expression, Law> distribute(boolean isDry) {
		String lT = left.format();
		String rT = right.format();

		String[] lVs = Expression.splitWithoutParens(lT, "\\+");
		String[] rVs = Expression.splitWithoutParens(rT, "\\+");

		StringBuilder sb = new StringBuilder();

		HashSet<String> used = new HashSet<>();
		for (String lV : lVs) {
			int rApplied = 0;

			for (String rV : rVs) {
				if (used.contains(rV)) {
					continue;
				}

				Pair<String, Law> dterm = this.distributeTerm(lV, rV, isDry);

				if (dterm.second == Law.DISTRIBUTIVE) {
					if (isDry) {
						return new Pair<>(null, dterm.second);
					}

					sb.append(sb.length() == 0 ? dterm.first : "+" + dterm.first);
					used.add(rV);
					rApplied = 1;
					break;
				}
			}

			if (!isDry && rApplied == 0) {
				sb.append(sb.length() == 0 ? lV : "+" + lV);
			}
		}

		if (isDry) {
			return new Pair<>(null, Law.NONE);
		}

		// No pair was rewritten, so this node is returned unchanged with NONE.
		if (used.isEmpty()) {
			return new Pair<>(this, Law.NONE);
		}

		for (String rV : rVs) {
			if (!used.contains(rV)) {
				sb.append(sb.length() == 0 ? rV : "+" + rV);
			}
		}

		// parse term
		String str = sb.toString();
		Expression rx = ExpressionTree.parse(str);

		return new Pair<>(rx, Law.DISTRIBUTIVE);
	}

	/**
	 * Needs at least one side to be a single literal; the swap below makes l that literal and r
	 * the product. If r contains AndNode.complementOf of the literal, that factor is dropped and
	 * the text becomes (v+complement).(v+rest). With lt A'.B and rt A, and complementOf(A) giving
	 * A', the result is (A+A').(A+B).
	 */
	private Pair<String, Law> distributeTerm(String lt, String rt, boolean isDry) {
		String[] l = Expression.splitWithoutParens(lt, "\\.");
		String[] r = Expression.splitWithoutParens(rt, "\\.");

		if (l.length != 1 && r.length != 1) {
			return new Pair<>(null, Law.NONE);
		}

		boolean applied = false;

		if (r.length == 1) {
			String[] t = r;
			r = l;
			l = t;
		}

		String var = l[0];
		String com = AndNode.complementOf(var);

		// determine terms
		String str = "";
		for (String e : r) {
			if (com.equals(e)) {
				applied = true;
				continue;
			}

			str += str.isEmpty() ? e : "." + e;
		}

		if (applied) {
			if (isDry) {
				return new Pair<>(null, Law.DISTRIBUTIVE);
			}

			str = "(" + var + "+" + com + ")" + ".(" + var + "+" + str + ")";
			
			return new Pair<>(str, Law.DISTRIBUTIVE);
		}

		return new Pair<>(null, Law.NONE);
	}

	private Pair<Expression, Law> idempotent() {
		String lT = left.format();
		String rT = right.format();

		String[] l = Expression.splitWithoutParens(lT, "\\+");
		String[] r = Expression.splitWithoutParens(rT, "\\+");

		Vector<Pair<Integer, Integer>> terms = this.pairTerms(l, r);

		return this.idempotentTerms(l, r, terms, true);
	}

	/**
	 * Rewrites this node's children and returns the surviving one. A true constant on either side
	 * is returned (a right one is moved into left first), while a false constant yields the other
	 * operand. Left is checked first, so when both children are constants only the left one
	 * decides.
	 */
	private Expression simplify() {
		if (left.type == NodeKind.CONST) {
			if (((ConstNode) left).value)
				right = null;
			else {
				left = right;
				right = null;
			}
		} else if (right.type == NodeKind.CONST) {
			if (((ConstNode) right).value) {
				left = right;
				right = null;
			} else
				right = null;
		}

		return left;
	}

	// returns concatenated terms
	private String buildTerms(String[] l, String[] r, Vector<Pair<Integer, Integer>> terms) {
		HashSet<Integer> larr = new HashSet<>();
		HashSet<Integer> rarr = new HashSet<>();
		StringBuilder sb = new StringBuilder();

		for (Pair<Integer, Integer> p : terms) {
			larr.add(p.first);
			rarr.add(p.second);
		}

		// matched terms, taken once from the left side
		for (Pair<Integer, Integer> p : terms) {
			String term = l[p.first];

			term = sb.length() != 0 ? ("+" + term) : term;
			sb.append(term);
		}

		String rest1 = unmatchedTerms(l, larr);
		String rest2 = unmatchedTerms(r, rarr);

		if (!rest1.isEmpty()) {
			rest1 = sb.length() != 0 ? ("+" + rest1) : rest1;
			sb.append(rest1);
		}

		if (!rest2.isEmpty()) {
			rest2 = sb.length() != 0 ? ("+" + rest2) : rest2;
			sb.append(rest2);
		}

		return sb.toString();
	}

	/**
	 * Returns the smaller literal set when one term's literals contain the other's, so A and A.B
	 * give {A}; equal sets return the second. Otherwise it returns an empty set, which pairTerms
	 * reads as no match.
	 */
	private HashSet<String> commonVariables(String ft, String sd) {
		String[] fArr = Expression.splitWithoutParens(ft, "\\.");
		String[] sArr = Expression.splitWithoutParens(sd, "\\.");

		HashSet<String> s1 = new HashSet<>();
		HashSet<String> s2 = new HashSet<>();

		Collections.addAll(s1, fArr);
		Collections.addAll(s2, sArr);

		if (s1.containsAll(s2)) {
			return s2;
		} else if (s2.containsAll(s1)) {
			return s1;
		}

		return new HashSet<>();
	}

	/**
	 * Uses the same subset test as commonVariables but joins the smaller set with '.', or returns
	 * empty text. HashSet order means the literals can come out in a different order than in the
	 * input.
	 */
	private String commonTerm(String ft, String sd) {
		String[] fArr = Expression.splitWithoutParens(ft, "\\.");
		String[] sArr = Expression.splitWithoutParens(sd, "\\.");

		HashSet<String> s1 = new HashSet<>();
		HashSet<String> s2 = new HashSet<>();

		Collections.addAll(s1, fArr);
		Collections.addAll(s2, sArr);

		String res = "";
		if (s1.containsAll(s2)) {
			res = this.joinDotted(s2);
		} else if (s2.containsAll(s1)) {
			res = this.joinDotted(s1);
		}

		return res;
	}

	/**
	 * Greedy pairing: each left term takes the first unused right term that shares a subset
	 * relation. Because usedRight holds right-side indices, a right term is never paired twice.
	 */
	private Vector<Pair<Integer, Integer>> pairTerms(String[] l, String[] r) {
		HashSet<Integer> usedRight = new HashSet<>();
		Vector<Pair<Integer, Integer>> terms = new Vector<>();

		for (int i = 0; i < l.length; i++) {
			for (int j = 0; j < r.length; j++) {
				if (usedRight.contains(j)) {
					continue;
				}

				// For l = A, B.C and r = A.D, C.B the pairs are (0,0) by subset and (1,1) by equal
				// sets.
				HashSet<String> common = this.commonVariables(l[i], r[j]);
				if (!common.isEmpty()) {
					usedRight.add(j);
					terms.add(new Pair<>(i, j));
					break;
				}
			}
		}

		return terms;
	}

	private String joinDotted(HashSet<String> s) {
		StringBuilder sb = new StringBuilder();

		for (String v : s) {
			v = sb.length() != 0 ? ("." + v) : v;

			sb.append(v);
		}

		return sb.toString();
	}

	// joins the terms whose indices are not in the set
	private String unmatchedTerms(String[] l, HashSet<Integer> larr) {
		StringBuilder sb = new StringBuilder();

		for (int n = 0; n < l.length; n++) {
			if (larr.contains(n)) {
				continue;
			}

			String s = l[n];
			s = sb.length() == 0 ? s : ("+" + s);
			sb.append(s);
		}

		return sb.toString();
	}

	/**
	 * Keeps only pairs whose literal sets are equal, such as B.C and C.B; one such pair is enough
	 * for IDEMPOTENT. With build set, each equal pair is written once from the left and all other
	 * terms stay, so A+B.C with C.B+D becomes B.C+A+D.
	 */
	private Pair<Expression, Law> idempotentTerms(String[] l, String[] r, Vector<Pair<Integer, Integer>> terms,
			boolean build) {
		Vector<Pair<Integer, Integer>> used = new Vector<>();

		for (Pair<Integer, Integer> p : terms) {
			String leftTerm = l[p.first];
			String rightTerm = r[p.second];

			String[] arr1 = Expression.splitWithoutParens(leftTerm, "\\.");
			String[] arr2 = Expression.splitWithoutParens(rightTerm, "\\.");

			HashSet<String> fArr = new HashSet<>();
			HashSet<String> sArr = new HashSet<>();

			Collections.addAll(fArr, arr1);
			Collections.addAll(sArr, arr2);

			if (fArr.containsAll(sArr) && sArr.containsAll(fArr)) {
				used.add(p);
			}
		}

		if (!used.isEmpty()) {
			if (build) {
				// concatenate terms
				String str = buildTerms(l, r, used);
				Expression ex = ExpressionTree.parse(str);

				return new Pair<>(ex, Law.IDEMPOTENT);
			} else {
				return new Pair<>(null, Law.IDEMPOTENT);
			}
		}

		return new Pair<>(null, Law.NONE);
	}

	private boolean isIdempotent(String[] l, String[] r, Vector<Pair<Integer, Integer>> terms) {
		Pair<Expression, Law> p = this.idempotentTerms(l, r, terms, false);
		return p.second == Law.IDEMPOTENT;
	}

	// used for absorption
	private String joinRemaining(Vector<Pair<Integer, Integer>> terms, String[] l, String[] r) {
		HashSet<Integer> larr = new HashSet<>();
		HashSet<Integer> rarr = new HashSet<>();
		String str = "";

		for (Pair<Integer, Integer> p : terms) {
			larr.add(p.first);
			rarr.add(p.second);
		}

		// join all
		for (Pair<Integer, Integer> p : terms) {
			String left = l[p.first];
			String rig = r[p.second];

			String it = this.commonTerm(left, rig);

			str += str.isEmpty() ? it : ("+" + it);
		}

		// join the remaining
		String rem1 = this.unmatchedTerms(l, larr);
		String rem2 = this.unmatchedTerms(r, rarr);

		if (!rem1.isEmpty()) {
			str += !str.isEmpty() ? ("+" + rem1) : rem1;
		}

		if (!rem2.isEmpty()) {
			str += !str.isEmpty() ? ("+" + rem2) : rem2;
		}

		return str;
	}

	@Override
	public Expression clone() {
		return super.clone();
	}

	/**
	 * Recomputes the law and dispatches on it; NONE and any law without a case here return this
	 * node unchanged.
	 */
	@Override
	public Pair<Expression, Law> reduce() {
		Law l = this.getLaw();
		switch (l) {
		case IDENTITY:
		case ANNULMENT:
			return new Pair<>(this.simplify(), l);
		case IDEMPOTENT:
			return this.idempotent();
		case ABSORPTION:
			return this.absorb(left.format(), right.format());
		case COMPLEMENT:
		case COMPLEMENT_AND_IDENTITY:
			return this.complement(left.format(), right.format(), false);
		case DISTRIBUTIVE:
			return this.distribute(false);
		}

		return new Pair<>(this, Law.NONE);
	}

	/**
	 * Checks the laws in a fixed priority: a constant child beats a complement pair, which beats
	 * term pairing. Any greedy pair yields ABSORPTION unless at least one pair has equal literal
	 * sets, in which case IDEMPOTENT is reported.
	 */
	@Override
	public Law getLaw() {
		this.format();

		Law law = this.identityOrAnnulment();
		if (law != Law.NONE)
			return law;

		law = this.complement(left.format(), right.format(), true).second;
		if (law != Law.NONE)
			return law;

		String lT = left.format();
		String rT = right.format();

		String[] ls = Expression.splitWithoutParens(lT, "\\+");
		String[] rs = Expression.splitWithoutParens(rT, "\\+");

		Vector<Pair<Integer, Integer>> arr = this.pairTerms(ls, rs);
		if (!arr.isEmpty()) {
			if (this.isIdempotent(ls, rs, arr))
				return Law.IDEMPOTENT;

			return Law.ABSORPTION;
		}

		if (this.canDistribute())
			return Law.DISTRIBUTIVE;

		return Law.NONE;
	}

	@Override
	public String format() {
		// Adds no parentheses of its own, so nested ORs print as one flat sum that the '+' splits
		// can take apart.
		return left.format() + "+" + right.format();
	}

	/**
	 * A false constant child means IDENTITY and a true one means ANNULMENT. The left child is
	 * checked first, so when both children are constants only its value counts.
	 */
	public Law identityOrAnnulment() {
		if (left.type == NodeKind.CONST || right.type == NodeKind.CONST) {
			return left.type == NodeKind.CONST ? (!((ConstNode) left).value ? Law.IDENTITY : Law.ANNULMENT)
					: (!((ConstNode) right).value ? Law.IDENTITY : Law.ANNULMENT);
		}

		return Law.NONE;
	}

	@Override
	public boolean canDistribute() {
		return false;
	}

}
