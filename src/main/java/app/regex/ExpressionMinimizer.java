/*
 * Provides shared machinery for minimizing sum-of-products Boolean expressions written with '+'
 * between product terms and '.' between factors. The constructor stores the input, its
 * prime-implicant minimized text and an ExpressionTree built from it, and solve hands control to
 * the subclass's computeSolutions. Static helpers compare two expressions by matching product
 * terms as multisets of factors, rank simplicity by term and factor counts, and flip a trailing
 * quote on a literal.
 */
package app.regex;

import logic.expr.ExpressionTree;
import logic.expr.node.Expression;
import logic.minimize.BaseUtils;
import logic.minimize.ExpressionFormatter;
import logic.minimize.PrimeImplicantSolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public abstract class ExpressionMinimizer {
	/**
	 * Minimized sum-of-products text from minimize, or the empty string when the minterms cannot
	 * be parsed.
	 */
	protected final String minimized;
	protected final ExpressionTree tree;
	protected final String expression;

	public ExpressionMinimizer(String expression) {
		// The minimized form is computed before the tree is built, so subclasses see both fields
		// set once the constructor returns.
		this.minimized = minimize(expression);
		this.tree = new ExpressionTree(expression);
		this.expression = expression;
	}

	private void log(String l) {
	}

	/**
	 * Two expressions count as equal when, after whitespace is removed, they split into the same
	 * number of top-level '+' terms and each term of the first pairs with a distinct term of the
	 * second that has the same factors with the same counts, in any order. For example a.b+c and
	 * c+b.a match. Null input or unbalanced parentheses give false.
	 */
	public static boolean isEquivalent(String expression1, String expression2) {
		if(expression1 == null || expression2 == null) return false;
		// Identical strings return early, before whitespace removal and the parenthesis checks.
		if(expression1.equals(expression2)) return true;
		expression1 = expression1.replaceAll("\\s", "");
		expression2 = expression2.replaceAll("\\s", "");
		if(!ExpressionTree.hasBalancedParens(expression1)) return false;
		if(!ExpressionTree.hasBalancedParens(expression2)) return false;
		
		String[] and1 = Expression.splitWithoutParens(expression1, "\\+");
		String[] and2 = Expression.splitWithoutParens(expression2, "\\+");
		
		if(and1.length != and2.length) {
			return false;
		}

		HashMap<String, Integer> counter2 = countTerms(and2);

		// every product term of the first expression must match a not yet used term of the second
		for(String s : and1) {
			String[] t1 = Expression.splitWithoutParens(s, "\\.");
			HashMap<String, Integer> counter1 = countTerms(t1);
			boolean matched = false;
			for(String s2 : and2) {
				if(counter2.get(s2) > 0) {
					if(countTerms(Expression.splitWithoutParens(s2, "\\.")).equals(counter1)) {
						matched = true;
						// The count is keyed by the term text, and lowering it stops one term of
						// the second expression from pairing with two terms of the first.
						counter2.put(s2, counter2.get(s2) - 1);
						break;
					}
				}
			}
			if(!matched) return false;
		}
		return true;
	}

	/**
	 * Builds a multiset that maps each distinct string to the number of times it appears.
	 */
	private static HashMap<String, Integer> countTerms(String[] terms) {
		HashMap<String, Integer> counter = new HashMap<>();
		for(String t : terms) {
			if(counter.containsKey(t)) {
				counter.put(t, counter.get(t) + 1);
			} else {
				counter.put(t, 1);
			}
		}
		return counter;
	}

	/**
	 * Removes a trailing apostrophe or appends one, so a' becomes a and a becomes a'. The string
	 * must be non-empty, or charAt throws.
	 */
	public static String toggleQuote(String s) {
		return s.charAt(s.length()-1) == '\'' ? s.substring(0, s.length()-1) : s + '\'';
	}

	/**
	 * Returns true when expr1 has fewer top-level terms. When the counts are equal, both term
	 * lists are sorted by factor count, and the first position where expr1's term has fewer
	 * factors gives true. For example a+b.c against a.b+c.d compares [1,2] with [2,2] and counts
	 * as simpler.
	 */
	public static boolean isSimpler(String expr1, String expr2) {
		String[] and1 = Expression.splitWithoutParens(expr1, "\\+");
		String[] and2 = Expression.splitWithoutParens(expr2, "\\+");
		if(and1.length > and2.length) {
			return false;
		} else if(and1.length < and2.length) {
			return true;
		} else if(and1.length == and2.length){
			Comparator<String> cmp = (String s1, String s2) -> {
				return Integer.compare(Expression.splitWithoutParens(s1, "\\.").length, Expression.splitWithoutParens(s2, "\\.").length);
			};
			Arrays.sort(and1, cmp);
			Arrays.sort(and2, cmp);
			
			
			for(int i = 0; i < and1.length; i++) {
				if(Expression.splitWithoutParens(and1[i], "\\.").length < Expression.splitWithoutParens(and2[i], "\\.").length) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Fills variables with the variable names while reading the minterms, then runs the prime
	 * implicant solver with no don't-care terms. It formats the chosen implicants using those
	 * names.
	 */
	public static String minimize(String expression) {
		ArrayList<String> variables = new ArrayList<String>();
		ArrayList<Integer> terms = BaseUtils.parseMinterms(expression, variables);
		if(terms == null) return "";
		PrimeImplicantSolver solver = new PrimeImplicantSolver();
		solver.minimizeWithoutTrace(terms, new ArrayList<Integer>(), null);
		return ExpressionFormatter.formatTerms(solver.getAllTermIndices(), variables, false);
	}

	/**
	 * Returns the result of the subclass's computeSolutions, which works from the fields set in
	 * the constructor.
	 */
	public ArrayList<Branch> solve() {
		log("\n\nNormal Expression to minimize : " + this.expression);
		log("Minimized final equation ===> " + minimized);
		return computeSolutions();
	}
	
	protected abstract ArrayList<Branch> computeSolutions();
}
