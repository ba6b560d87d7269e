/*
 * Minimizes a boolean sum-of-products expression and records each rewrite as a step in a Branch of
 * (expression, Law) pairs. computeSolutions rewrites the tree toward SOP with applyRewriteRules
 * and compares the result with the inherited minimized form. If they differ, findReducibleProducts
 * lists subsets of products that can still shrink, and solveSolvableProduct picks a strategy by
 * subset size. Each strategy re-solves sub-expressions through expressionFactory, recursing into
 * other minimizers. setParentFactory must be called before any rewrite reaches a NOT node, because
 * those children and one fallback are solved through parentFactory.
 */
package app.regex;

import androidx.core.util.Pair;

import logic.expr.ExpressionTree;
import logic.expr.Law;
import logic.expr.NodeKind;
import logic.expr.node.Expression;
import logic.expr.node.NotNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

class DistributiveMinimizer extends ExpressionMinimizer {

	/**
	 * Turns sub-expression strings into minimizers whose solve() results are spliced into this
	 * minimizer's branches; every recursive sub-solve in this class except NOT children and the
	 * "simpler" fallback goes through it.
	 */
	private final ExpressionFactory expressionFactory;

	public DistributiveMinimizer(String expression, ExpressionFactory factory) {
		super(expression);
		this.expressionFactory = factory;
	}

	/**
	 * When set, a reducible-products solution is solved once more from its last form, and the
	 * candidate fails if that second solve yields nothing.
	 */
	private boolean solveFurther;
	/**
	 * Enables console output from log, and also gates the introduce-variables fallback in
	 * computeSolutions.
	 */
	private boolean verbose = false;

	/**
	 * Handles exactly two products by factoring out the factors they share, then minimizing what
	 * is left inside the parentheses; returns null when there is no shared factor or no progress.
	 */
	private ArrayList<Branch> solveCommonFactor(ArrayList<String> products) {
		// Now try solving the expression by taking out common part when number of
		// products is 2
		Pair<String, String> commonAndRest = findCommonVariables(products.get(0), products.get(1));
		// Only proceeds when isEquivalent reports that the leftover sum differs from its minimized
		// form, since factoring out a common part alone gains nothing.
		if (commonAndRest != null && !ExpressionMinimizer.isEquivalent(
				commonAndRest.second, ExpressionMinimizer.minimize(commonAndRest.second))) {
			// For example, a.b and a.c give common "a" and rest "b+c" (order follows HashSet
			// iteration), so the recorded step is "a.(b+c)".
			String expressionToBeMinimized = commonAndRest.first + ".(" + commonAndRest.second + ")";
			log("Solving for product size 2 : " + expressionToBeMinimized);
			Branch branch = new Branch();
			branch.pairs.add(new Pair<String, Law>(expressionToBeMinimized, Law.DISTRIBUTIVE));
			ExpressionMinimizer minimizer = expressionFactory.parse(commonAndRest.second);

			ArrayList<Branch> list = minimizer.solve();
			// A solve result that does not begin with a branch means the leftover could not be
			// minimized, so the whole attempt is abandoned.
			if (!Branch.startsWithBranch(list)) {
				return null;
			}
			// Each solved step of the leftover is prefixed with the common factor, so the merged
			// steps describe the full product rather than only the inner sum.
			list = Branch.prefixAll(list, commonAndRest.first);
			branch.merge(list.get(0));
			log("Combining after minimizing the leftover part :  " + branch.lastSegment());
			list = new ArrayList<>();
			list.add(branch);

			return list;
		}
		return null;
	}

	/**
	 * Fallback for two products with no usable common factor: rewrites their sum as a product of
	 * sums by distributing OR over AND, then solves that form recursively.
	 */
	private ArrayList<Branch> solveExhaustiveDistOr(ArrayList<String> products) {
		String initialExp = joinWithPlus(products);
		// For a.b and c.d this builds "(a+c).(a+d).(b+c).(b+d)", one factor for each pairing of a
		// factor from each product.
		String expressionToBeMinimized = productOfSums(products.get(0), products.get(1));
		log("Solving for product size 2 : " + expressionToBeMinimized);
		Branch branch = new Branch();
		branch.pairs.add(new Pair<String, Law>(expressionToBeMinimized, Law.DISTRIBUTIVE));
		ExpressionMinimizer minimizer = expressionFactory.parse(expressionToBeMinimized);

		ArrayList<Branch> list = minimizer.solve();
		if (!Branch.startsWithBranch(list)) {
			log("ExhaustiveDistOr for 2 products : No minimized solution found for : " + expressionToBeMinimized
					+ " Returning null.");
			return null;
		}
		log("\nIN ExhaustiveDistOr  Minimized Exp :" + list.get(0).lastSegment() + " from original  : " + initialExp
				+ " after applying exhaustive dist. \n");
		branch.merge(list.get(0));
		list = new ArrayList<>();
		list.add(branch);
		return list;
	}

	/**
	 * For three or more products, tries every split produced by generateDistributiveForms and
	 * returns the first one whose recombined SOP matches the tabulation-minimized form of the
	 * original products, or null when none does.
	 */
	private ArrayList<Branch> solveDistributiveCombinations(ArrayList<String> products) {
		ArrayList<Pair<String, String>> distributiveExpr = new ArrayList<>();
		generateDistributiveForms(distributiveExpr, new ArrayList<>(), new ArrayList<>(), products, 0);

		log("Formed distributive expressions : ");
		for (Pair<String, String> distributiveExpr1 : distributiveExpr) {
			log("(" + distributiveExpr1.first + ").(" + distributiveExpr1.second + ")");
		}

		// now start the next loop over all
		for (Pair<String, String> distributiveExp : distributiveExpr) {
			String expressionSidePart1 = distributiveExp.first;
			String expressionSidePart2 = distributiveExp.second;
			// Each candidate is written as (S+C).(S+R), the OR-distributive form of S+C.R, where S
			// is the untouched group, C the common factor and R the leftover sum.
			String expressionToBeMinimized = "(" + expressionSidePart1 + ").(" + expressionSidePart2 + ")";
			log("Solving for dist : " + expressionToBeMinimized);

			Branch branch = new Branch();
			branch.pairs.add(new Pair<>(expressionToBeMinimized, Law.DISTRIBUTIVE));

			ExpressionMinimizer side1Minimizer = expressionFactory.parse(expressionSidePart1);
			ExpressionMinimizer side2Minimizer = expressionFactory.parse(expressionSidePart2);

			ArrayList<Branch> side1Solution = side1Minimizer.solve();
			ArrayList<Branch> side2Solution = side2Minimizer.solve();

			// Side 1's steps are prefixed with side 2's text so each step shows the whole product;
			// side 2's steps are then prefixed with side 1's final form so the two sequences
			// chain.
			ArrayList<Branch> prefixedSide1Solution = Branch.prefixAll(side1Solution, expressionSidePart2);
			if (!prefixedSide1Solution.isEmpty()) {
				// Uses side1Solution here rather than the prefixed list, so the prefix is side 1's
				// own last form, not the prefixed one.
				String side1LastPart = side1Solution.get(0).lastSegment();
				side2Solution = Branch.prefixAll(side2Solution, side1LastPart);
			}

			boolean side1Solved = Branch.startsWithBranch(prefixedSide1Solution);
			boolean side2Solved = Branch.startsWithBranch(side2Solution);

			Branch resultBranch = null;

			// Either side may stay unsolved; the branch keeps whichever sides produced steps, and
			// a candidate with neither solved side is skipped.
			if (side1Solved && side2Solved) {
				prefixedSide1Solution.get(0).merge(side2Solution.get(0));
				branch.merge(prefixedSide1Solution.get(0));
				resultBranch = branch;
			} else if (side1Solved) {
				branch.merge(prefixedSide1Solution.get(0));
				resultBranch = branch;
			} else if (side2Solved) {
				branch.merge(side2Solution.get(0));
				resultBranch = branch;
			}

			if (resultBranch != null) {
				String combinedSolution = resultBranch.lastSegment();
				Branch sopLines = new Branch();
				// The combined product form is expanded back into SOP with the same rewrite rules,
				// so the result can be compared with the minimizer's output.
				ExpressionTree tree = new ExpressionTree(combinedSolution);
				log("\n Converting individual minimized distributed parts into sop");
				log(combinedSolution);

				applyRewriteRules(sopLines, tree, distributiveOrRule);
				String simplifiedSOPExp = sopLines.lastSegment();
				String minimizedExpected = ExpressionMinimizer.minimize(joinWithPlus(products));
				log("Comparing simplifiedSOPExp :" + simplifiedSOPExp + " with tabulation minimized to see if minimization happened : "
						+ minimizedExpected);

				// A split is accepted only when the expanded result matches the minimized
				// original; otherwise the loop moves on to the next split.
				if (ExpressionMinimizer.isEquivalent(simplifiedSOPExp, minimizedExpected)) {
					resultBranch.merge(sopLines);

					ArrayList<Branch> list = new ArrayList<>();
					list.add(resultBranch);
					return list;
				}
				log("Not minimized. Proceeding .....\n");
			}
		}
		return null;
	}

	/**
	 * Returns the branches of the first reducible subset that could be solved, or an empty list,
	 * which computeSolutions treats as the signal to stop its main loop.
	 */
	private ArrayList<Branch> solveReducibleProducts(String sop, String minimizedExpression) {
		ArrayList<Pair<ArrayList<String>, ArrayList<String>>> list = findReducibleProducts(sop);
		log("Number of ReducableProducts found : " + list.size());
		Pair<Pair<ArrayList<String>, ArrayList<String>>, ArrayList<Branch>> solvedPart = trySolvableProducts(list, minimizedExpression,
				verbose);
		if (solvedPart != null) {
			return solvedPart.second;
		}
		return new ArrayList<>();
	}

	/**
	 * Within each branch, drops every step whose following step carries the same law, unless that
	 * law is XOR, and always keeps the final step. For [A/DISTRIBUTIVE, B/DISTRIBUTIVE, C/NONE], A
	 * is dropped and B and C stay, so each run keeps only its last step. Each branch must hold at
	 * least one step.
	 */
	private ArrayList<Branch> removeRepeatedLaws(ArrayList<Branch> solutions) {
		ArrayList<Branch> filteredBranches = new ArrayList<Branch>();
		for (Branch branch : solutions) {
			Pair<String, Law> lastPair = branch.pairs.get(branch.pairs.size() - 1);

			Branch currentBranch = new Branch();

			// Do not check for last one. So loop till size() -1
			for (int i = 0; i < branch.pairs.size() - 1; i++) {
				Pair<String, Law> nextPair = branch.pairs.get(i + 1);
				Pair<String, Law> currentPair = branch.pairs.get(i);
				boolean sameLaw = currentPair.second == nextPair.second;
				// XOR steps are kept even when repeated.
				if (!(sameLaw && currentPair.second != Law.XOR)) {
					currentBranch.pairs.add(currentPair);
				}
			}
			// The final step is added outside the loop because it has no following step to compare
			// with.
			currentBranch.pairs.add(lastPair);
			filteredBranches.add(currentBranch);
		}
		return filteredBranches;
	}

	/**
	 * Chooses a strategy by the number of products in the reducible subset, then appends the
	 * untouched products back onto every step; returns null on failure.
	 */
	private ArrayList<Branch> solveSolvableProduct(Pair<ArrayList<String>, ArrayList<String>> solvableProduct,
			String minimizedExpression, boolean verbose2) {
		ArrayList<String> solvableProducts = solvableProduct.second;
		String originalExpression = toExpressionString(solvableProduct);

		log("Solving for solvable products " + joinWithPlus(solvableProducts) + " in expression : " + originalExpression);
		// A single product cannot be reduced by distribution, so subsets smaller than two are
		// rejected.
		if (solvableProducts.size() < 2) {
			return null;
		}

		ArrayList<Branch> solutions;
		// Two products first try factoring out a common part, then fall back to the exhaustive
		// product of sums; larger subsets go to the split search.
		if (solvableProducts.size() == 2) {
			log("Trying to Solve by taking common part in dist OR ...");
			solutions = solveCommonFactor(solvableProducts);
			if (solutions == null) {
				log("Not solved by taking common. Continuing with exhaustive distribution law....");
				solutions = solveExhaustiveDistOr(solvableProducts);
			}
		} else {
			solutions = solveDistributiveCombinations(solvableProducts);
		}

		if (!Branch.startsWithBranch(solutions)) {
			log("No solution found for reducible products. Returning null \n");
			return null;
		}
		// The products outside the subset are suffixed onto each step, so every step shows the
		// whole expression and not just the reduced part.
		String restExpression = joinWithPlus(solvableProduct.first);
		solutions = Branch.suffixAll(solutions, restExpression);

		// We have a solution
		if (solveFurther) {
			// Re-solves from the last form reached; non-empty results are merged only when they
			// begin with a branch, but any non-empty result counts as success.
			String expression = solutions.get(0).lastSegment();
			ArrayList<Branch> bestSolutions = expressionFactory.parse(expression).solve();
			if (Branch.isNonEmpty(bestSolutions)) {
				if (Branch.startsWithBranch(bestSolutions)) {
					solutions.get(0).merge(bestSolutions.get(0));
				}
				return solutions;
			}
			return null;
		}
		return solutions;
	}

	/**
	 * Tries candidate subsets in list order, smallest first after sorting, and returns the first
	 * one whose solution begins with a branch, paired with that solution.
	 */
	private Pair<Pair<ArrayList<String>, ArrayList<String>>, ArrayList<Branch>> trySolvableProducts(
			ArrayList<Pair<ArrayList<String>, ArrayList<String>>> solvablePairs, String minimizedExpression, boolean verbose2) {
		log("trySolvingSolvableProducts Now Solving for " + solvablePairs.size() + " products");
		for (Pair<ArrayList<String>, ArrayList<String>> solProduct : solvablePairs) {
			ArrayList<Branch> solvedPart = solveSolvableProduct(solProduct, minimizedExpression, verbose2);
			if (Branch.startsWithBranch(solvedPart)) {
				log("trySolvingSolvableProducts Returning for " + solvablePairs.size() + " products.");
				return new Pair<>(solProduct, solvedPart);
			}
		}
		log("trySolvingSolvableProducts Unable to solve. Tried for : " + solvablePairs.size() + " products");
		return null;
	}

	/**
	 * All tracing in this class goes through here, so output appears only when verbose is set.
	 */
	private void log(String string) {
		if (verbose) {
			System.out.println(string);
		}
	}

	/**
	 * Expands a product over each new variable by writing every current term once with the
	 * variable and once with its negation. For rest "a.b" and new part {c, d}, the first pass
	 * gives "a.b.c+a.b.c'" and the second gives four terms; the order follows HashSet iteration.
	 */
	private static String buildVariableIntroduction(String rest, HashSet<String> newPart) {
		StringBuilder restBuilder = new StringBuilder(rest);
		// Each introduced variable doubles the terms: every product p becomes
		// p.v+p.v' for the new variable v
		for (String newTerm : newPart) {
			String[] splittedRest = Expression.splitWithoutParens(restBuilder.toString(), "\\+");
			restBuilder = new StringBuilder();
			for (String restPlusTerm : splittedRest) {
				// Negation here only toggles a trailing quote: "c'" becomes "c" and "c" becomes
				// "c'".
				String negatedTerm = newTerm.charAt(newTerm.length() - 1) == '\'' ? newTerm.substring(0, newTerm.length() - 1)
						: newTerm + "'";

				String resultTermLine1 = restPlusTerm + "." + newTerm;
				String resultTermLine2 = restPlusTerm + "." + negatedTerm;

				String toBeAdded = (resultTermLine1 + "+" + resultTermLine2);
				// A "+" is placed only between terms, so the rebuilt string never starts with one.
				if (restBuilder.length() != 0) {
					toBeAdded = "+" + toBeAdded;
				}
				restBuilder.append(toBeAdded);
			}
		}
		return restBuilder.toString();
	}

	/**
	 * xy+xz => <x,y+z>
	 */
	private static Pair<String, String> extractCommonPart(ArrayList<String> list) {
		// Fewer than two products cannot share a factor in a useful way, so null is returned; for
		// x.y and x.z the result is <x, y+z>.
		if (list.size() < 2) {
			return null;
		}
		ArrayList<HashSet<String>> variablesS = new ArrayList<>();
		for (String s : list) {
			HashSet<String> variables = new HashSet<>();
			Collections.addAll(variables, Expression.splitWithoutParens(s, "\\."));
			variablesS.add(variables);
		}
		ArrayList<String> commonPart = new ArrayList<>();
		// Candidates come only from the first product's factors, since a common factor must appear
		// in it as well.
		for (String var : new ArrayList<>(variablesS.get(0))) {
			int i = 0;
			boolean found = true;
			for (HashSet<String> hash : variablesS) {
				if (i++ != 0 && !hash.contains(var)) {
					// Case of i == 0 is redundant but saves time in this case
					found = false;
					break;
				}
			}
			if (found) {
				commonPart.add(var);
			}
		}
		if (commonPart.isEmpty()) {
			return null;
		}
		// Now remove all commonPart from original expression
		for (HashSet<String> var : variablesS) {
			// Removing the common factors leaves each product's own remainder, which becomes one
			// term of the second result.
			var.removeAll(commonPart);
		}
		// Now make the other expression
		StringBuilder otherExp = new StringBuilder();
		// Factor order inside each rebuilt product follows HashSet iteration, so it can differ
		// from the input's order.
		for (HashSet<String> product : variablesS) {
			StringBuilder productExp = new StringBuilder();
			for (String var : product) {
				String operatorNeeded = productExp.length() == 0 ? "" : ".";
				productExp.append(operatorNeeded + var);
			}
			String operatorNeeded = otherExp.length() == 0 ? "" : "+";
			otherExp.append(operatorNeeded + productExp);
		}

		StringBuilder commonPartExp = new StringBuilder();
		for (String var : commonPart) {
			String operatorNeeded = commonPartExp.length() == 0 ? "" : ".";
			commonPartExp.append(operatorNeeded + var);
		}
		return new Pair<>(commonPartExp.toString(), otherExp.toString());
	}

	/**
	 * Splits both products into factor sets and returns the shared factors joined by "." together
	 * with the leftover sum, or null when nothing is shared; for a.b and a.c' it gives ("a",
	 * "b+c'").
	 */
	private static Pair<String, String> findCommonVariables(String expression1, String expression2) {
		String[] splited1 = Expression.splitWithoutParens(expression1, "\\.");
		String[] splited2 = Expression.splitWithoutParens(expression2, "\\.");

		HashSet<String> vars1 = new HashSet<>();
		Collections.addAll(vars1, splited1);

		HashSet<String> vars2 = new HashSet<>();
		Collections.addAll(vars2, splited2);

		HashSet<String> commonVars = new HashSet<>();
		// Find common variables
		for (String var : vars2) {
			if (vars1.contains(var)) {
				commonVars.add(var);
			}
		}

		if (commonVars.isEmpty()) {
			return null;
		}
		String commonExp = joinWithDot(commonVars);
		vars1.removeAll(commonVars);
		vars2.removeAll(commonVars);

		// get product leftover
		String remainingExp1 = joinWithDot(vars1);
		String remainingExp2 = joinWithDot(vars2);

		// Leftovers are joined with "+" only when both are non-empty; if one is empty, the other
		// is used alone, and if both are empty the rest is "".
		if (!remainingExp1.isEmpty() && !remainingExp2.isEmpty()) {
			remainingExp1 = remainingExp1 + "+" + remainingExp2;
		} else {

			if (remainingExp1.isEmpty()) {
				if (!remainingExp2.isEmpty()) {
					remainingExp1 = remainingExp2;
				} else {
					// both are empty
					remainingExp1 = "";
				}
			}

		}
		return new Pair<>(commonExp, remainingExp1);
	}

	/**
	 * Returns "" for an empty input, which callers test with isEmpty to decide whether to add a
	 * separating "+".
	 */
	private static String joinWithPlus(Iterable<String> products) {
		StringBuilder builder = new StringBuilder();
		for (String s : products) {
			String operator = builder.length() == 0 ? "" : "+";
			builder.append(operator + s);
		}
		return builder.toString();
	}

	/**
	 * Puts the untouched products before the reducible ones; rest [c] and subset [a.b, a.c] give
	 * "c+a.b+a.c".
	 */
	private String toExpressionString(Pair<ArrayList<String>, ArrayList<String>> solvableProduct) {
		String restPart = joinWithPlus(solvableProduct.first);
		String solvableProductExp = joinWithPlus(solvableProduct.second);
		if (!restPart.isEmpty()) {
			restPart = restPart + "+";
		}
		return restPart + solvableProductExp;
	}

	/**
	 * Enumerates every way to put each product into a first or second group, 2^n leaves for n
	 * products. At each leaf, the first group must share a common factor, and the pair (S+C, S+R)
	 * is kept only when a side is not yet minimal. For [a.b, a.c, d] with first group [a.b, a.c],
	 * the pair is ("d+a", "d+b+c").
	 */
	private static void generateDistributiveForms(ArrayList<Pair<String, String>> result, ArrayList<String> firstExpression,
			ArrayList<String> secondExpression, ArrayList<String> products, int index) {
		if (index == products.size()) {
			Pair<String, String> commonAndRest = extractCommonPart(firstExpression);
			if (commonAndRest == null) {
				return;
			}
			String restFirst = commonAndRest.first;
			String restSecond = commonAndRest.second;
			String secondPart = joinWithPlus(secondExpression);
			// When the second group is empty, the pair is just the common part and the leftover
			// sum with nothing ORed in.
			if (!secondPart.isEmpty()) {
				restFirst = secondPart + "+" + restFirst;
			}
			if (!secondPart.isEmpty()) {
				restSecond = secondPart + "+" + restSecond;
			}
			String minimize1 = ExpressionMinimizer.minimize(restFirst);
			String minimize2 = ExpressionMinimizer.minimize(restSecond);
			if (!ExpressionMinimizer.isEquivalent(minimize1, restFirst)
					|| !ExpressionMinimizer.isEquivalent(minimize2, restSecond)) {
				result.add(new Pair<>(restFirst, restSecond));
			}
			return;
		}
		// Fresh copies are made before adding, so sibling recursive calls never see each other's
		// additions.
		ArrayList<String> newFirstExpression = new ArrayList<>(firstExpression);
		newFirstExpression.add(products.get(index));
		generateDistributiveForms(result, newFirstExpression, secondExpression, products, index + 1);

		ArrayList<String> newSecondExpression = new ArrayList<>(secondExpression);
		newSecondExpression.add(products.get(index));
		generateDistributiveForms(result, firstExpression, newSecondExpression, products, index + 1);
	}

	/**
	 * Make (expression1).(expression2)
	 */
	private static String productOfSums(String expression1, String expression2) {
		// Pairs every factor of the first product with every factor of the second; a.b and c.d
		// give four OR factors.
		String[] splited1 = Expression.splitWithoutParens(expression1, "\\.");
		String[] splited2 = Expression.splitWithoutParens(expression2, "\\.");

		StringBuilder builder = new StringBuilder();
		for (String s1 : splited1) {
			for (String s2 : splited2) {
				String constructedTerm = "(" + s1 + "+" + s2 + ")";
				String toBeAdded = builder.length() == 0 ? constructedTerm : ("." + constructedTerm);
				builder.append(toBeAdded);
			}
		}
		return builder.toString();
	}

	/**
	 * Joins factors with "." in HashSet iteration order, which is unspecified; an empty set yields
	 * "".
	 */
	private static String joinWithDot(HashSet<String> products) {
		StringBuilder builder = new StringBuilder();
		for (String s : products) {
			String operator = builder.length() == 0 ? "" : ".";
			builder.append(operator + s);
		}
		return builder.toString();
	}

	private static ArrayList<Pair<ArrayList<String>, ArrayList<String>>> findReducibleProducts(String expression) {
		// Splits the SOP at top-level "+" only, then lists every subset of two or more products
		// whose sum is not already minimal; a stable sort by subset size makes smaller subsets
		// come first.
		String[] products = Expression.splitWithoutParens(expression, "\\+");
		ArrayList<Pair<ArrayList<String>, ArrayList<String>>> solvableProducts = new ArrayList<>();
		ArrayList<String> restPart = new ArrayList<>();
		ArrayList<String> solvablePart = new ArrayList<>();

		collectProductCombinations(solvableProducts, solvablePart, restPart, products, 0);

		// Now sort the result on basis of size of elements in second
		// arrayList
		Collections.sort(solvableProducts,
				(pair1, pair2) -> Integer.compare(pair1.second.size(), pair2.second.size()));

		return solvableProducts;
	}

	/**
	 * Each product goes either into the reducible subset or into the rest, and each leaf stores
	 * both lists as a candidate pair.
	 */
	private static void collectProductCombinations(ArrayList<Pair<ArrayList<String>, ArrayList<String>>> solvableProducts,
			ArrayList<String> solvablePart, ArrayList<String> restPart, String[] products, int index) {
		// If only the last product remains and the subset is still empty, the subset can reach at
		// most one product, so this branch of the recursion is cut early.
		if (index == products.length - 1 && solvablePart.size() < 1) {
			return;
		}
		if (index == products.length) {
			if (solvablePart.size() < 2) {
				return;
			}
			String formedProduct = joinWithPlus(solvablePart);
			// Only subsets that isEquivalent says differ from their own minimized form are kept,
			// so already-minimal groups are never retried.
			if (!ExpressionMinimizer.isEquivalent(ExpressionMinimizer.minimize(formedProduct), formedProduct)) {
				solvableProducts.add(new Pair<>(restPart, solvablePart));
			}
			return;
		}
		// The stored lists are never changed after being recorded, because each branch extends its
		// own copy.
		ArrayList<String> copyForTerm = new ArrayList<>(solvablePart);
		copyForTerm.add(products[index]);
		collectProductCombinations(solvableProducts, copyForTerm, restPart, products, index + 1);

		ArrayList<String> copyForRest = new ArrayList<>(restPart);
		copyForRest.add(products[index]);
		collectProductCombinations(solvableProducts, solvablePart, copyForRest, products, index + 1);

	}

	/**
	 * Removes middle steps that repeat the expression of the step just before them with the same
	 * law or with Law.NONE. The first and last steps are always kept, and comparison is against
	 * the preceding original step even if that step was dropped.
	 */
	private ArrayList<Branch> removeRepeatedSteps(ArrayList<Branch> solutions) {
		ArrayList<Branch> filteredBranches = new ArrayList<Branch>();
		for (Branch branch : solutions) {
			Pair<String, Law> lastPair = branch.pairs.get(branch.pairs.size() - 1);
			Pair<String, Law> previousPair = null;
			Branch currentBranch = new Branch();

			for (Pair<String, Law> pair : branch.pairs) {
				// The last step is recognized by reference identity with lastPair, not by equal
				// contents.
				if (previousPair == null || pair == lastPair) {
					// first or last step
					currentBranch.pairs.add(pair);
				} else {
					boolean sameExp = pair.first.equals(previousPair.first);
					boolean sameLaw = pair.second == previousPair.second;
					// Skip a step repeating the previous expression with the same law or with Law.NONE
					if (!(sameExp && (sameLaw || pair.second == Law.NONE))) {
						currentBranch.pairs.add(pair);
					}
				}
				previousPair = pair;
			}
			filteredBranches.add(currentBranch);
		}
		return filteredBranches;
	}

	/**
	 * Fallback for when distribution alone fails. Each product is multiplied by (v+v') for the
	 * variables it lacks, expanded, and reduced back to SOP. The first form that differs from the
	 * input and can be solved further is returned; null is returned otherwise or when the
	 * parentheses are unbalanced.
	 */
	private ArrayList<Branch> solveByIntroducingVariables(String exp) {
		if (!ExpressionTree.hasBalancedParens(exp)) {
			return null;
		}
		log("Solving SOp ===> " + exp);
		/*
		 * For each product introduce the variables it lacks, e.g. a.b+c.d =>
		 * a.b.(c+c').(d+d')+c.d
		 */
		String[] products = Expression.splitWithoutParens(exp, "\\+");
		// Collects every factor appearing in any product; these are the candidates each product
		// may be missing.
		HashSet<String> variables = new HashSet<>();
		for (String product : products) {
			Collections.addAll(variables, Expression.splitWithoutParens(product, "\\."));
		}

		ArrayList<Pair<String, String>> distExpList = new ArrayList<>();
		// Each product yields at most one candidate pair, and a product that already mentions
		// every variable is skipped.
		for (String product : products) {
			HashSet<String> variablesLocal = new HashSet<>();
			Collections.addAll(variablesLocal, Expression.splitWithoutParens(product, "\\."));

			HashSet<String> newPart = new HashSet<>();

			for (String variable : variables) {
				String toggledVariable = toggleQuote(variable);
				// A variable is skipped when the product already has it in either form, and when
				// its toggled form was already queued, so a and a' are never both introduced.
				if (!variablesLocal.contains(variable) && !variablesLocal.contains(toggledVariable) && !newPart.contains(toggledVariable)) {
					// we should not use both a and a' in newExp. If we do both it will cause
					// duplication in final sop expression
					newPart.add(variable);
				}
			}

			if (newPart.isEmpty()) {
				continue;
			}

			// sopBuilder receives the whole expression with this product's new factors, while
			// restBuilder receives only the other products for the expanded form. Every term equal
			// to the product is extended, so duplicates are all extended.
			StringBuilder sopBuilder = new StringBuilder();
			StringBuilder restBuilder = new StringBuilder();

			for (String term : products) {
				if (product.equals(term)) {
					// Add new part here
					StringBuilder toBeAdded = new StringBuilder(term);
					// Add the new variables
					for (String newVar : newPart) {
						String newFactor = "(" + newVar + "+"
								+ (newVar.charAt(newVar.length() - 1) == '\'' ? newVar.substring(0, newVar.length() - 1) : newVar + "'")
								+ ")";
						toBeAdded.append("." + newFactor);
					}
					// since toBeAdded is changed because of product, assign it to term
					term = toBeAdded.toString();
				} else {
					String op = restBuilder.length() == 0 ? "" : "+";
					restBuilder.append(op + term);
				}

				String op = sopBuilder.length() == 0 ? "" : "+";
				sopBuilder.append(op + term);
			}

			// 'Introduce Variables'
			String ruleString = buildVariableIntroduction(product, newPart);
			// We have already got the rest expression in restBuilder

			distExpList.add(new Pair<String, String>(sopBuilder.toString(), ruleString + "+" + restBuilder.toString()));

		} // End of main for loop

		log("After adding all variables num equations ===> " + distExpList.size());
		for (Pair<String, String> pair : distExpList) {
			log("\nSolving expression 1 : " + pair.first);
			log("\nSolving expression 2 : " + pair.second);

			// Each branch starts with the factored form and then its expanded form, which the
			// rewrite rules reduce toward SOP.
			Branch branch = new Branch();
			branch.pairs.add(new Pair<String, Law>(pair.first, Law.INTRODUCE_VARIABLES));
			branch.pairs.add(new Pair<String, Law>(pair.second, Law.DISTRIBUTIVE));
			ExpressionTree tree = new ExpressionTree(pair.second);

			applyRewriteRules(branch, tree, distributiveOrRule);

			String afterVarintroductionSOP = branch.lastSegment();

			// An expanded form that isEquivalent says matches the input gives no progress and is
			// discarded.
			if (!ExpressionMinimizer.isEquivalent(afterVarintroductionSOP, exp)) {
				log("\nSOP after variable and basic solving is different. Try solving further. \n");
				ExpressionMinimizer minimizer = expressionFactory.parse(afterVarintroductionSOP);
				ArrayList<Branch> nextSolutions = minimizer.solve();
				// If the normal factory yields nothing, the form is tried through parentFactory,
				// but only when isSimpler says it beats the input.
				if (nextSolutions == null || nextSolutions.isEmpty()) {
					if (ExpressionMinimizer.isSimpler(afterVarintroductionSOP, exp)) {
						// The result is simpler, so try solving it with the parent factory
						nextSolutions = parentFactory.parse(afterVarintroductionSOP).solve();
						if (nextSolutions != null && !nextSolutions.isEmpty()) {
							// On success, the last recorded step is replaced by the further solved
							// branch, so the reduced form is not listed twice.
							if (!branch.pairs.isEmpty()) {
								branch.pairs.remove(branch.pairs.size() - 1);
							}
							branch.merge(nextSolutions.get(0));
							ArrayList<Branch> result = new ArrayList<>();
							result.add(branch);
							return result;
						}
					}
					continue;
				}
				if (!branch.pairs.isEmpty()) {
					// Replace the last step by the further solved branch
					branch.pairs.remove(branch.pairs.size() - 1);
				}
				branch.merge(nextSolutions.get(0));
				ArrayList<Branch> branchArr = new ArrayList<>();
				branchArr.add(branch);
				return branchArr;
			} else {
				log("Discarded after sop comparision");
			}
		}
		return null;
	}

	/**
	 * Shared rule for SOP conversion: once the previous step was DISTRIBUTIVE and an OR node is
	 * met, it reports Law.NONE, which ends applyRewriteRules' loop.
	 */
	protected static ExpressionTree.Rule distributiveOrRule = new ExpressionTree.Rule() {
		@Override
		public Pair<Expression, Law> rewrite(Expression node, Law formerLaw) {
			if (formerLaw == Law.DISTRIBUTIVE && node.type == NodeKind.OR) {
				return new Pair<>(node, Law.NONE);
			}
			return null;
		}
	};

	/**
	 * Used to solve NOT children during rewriting and as the fallback in
	 * solveByIntroducingVariables; it must be set before either is reached.
	 */
	private ExpressionFactory parentFactory;

	/**
	 * Returns a list with one branch of steps when minimization succeeds, or an empty list when it
	 * fails and the fallback is not taken or finds nothing.
	 */
	@Override
	public ArrayList<Branch> computeSolutions() {
		ArrayList<Branch> solutions = new ArrayList<>();

		// A single branch accumulates every step across loop passes and is the branch finally
		// returned.
		Branch sopBranch = new Branch();
		solutions.add(sopBranch);
		ExpressionTree tree = this.tree;
		String incompleteSOP;

		// Each pass converts to SOP, stops if minimal, and otherwise applies one OR-distribution
		// to a reducible subset and restarts from the new SOP.
		while (true) {
			applyRewriteRules(sopBranch, tree, distributiveOrRule);

			incompleteSOP = sopBranch.lastSegment();
			// The pass ends successfully when the current SOP matches the inherited minimized
			// form.
			boolean mainMinimized = ExpressionMinimizer.isEquivalent(incompleteSOP, minimized);
			if (mainMinimized) {
				String msg = "Expression minimized. Done : " + expression + "\n";
				log(msg);
				break;
			}
			log("SOP not minimized. So trying with distributed OR laws....");

			// Do OR Distributive for reducible products
			ArrayList<Branch> distOrSolutions = solveReducibleProducts(incompleteSOP, minimized);
			// No solvable subset means no further progress; setting solutions to null marks
			// failure for the fallback below.
			if (distOrSolutions.isEmpty()) {
				log("Expression not minimized even by OR distributive law !!! Exiting main loop...");
				solutions = null;
				break;
			}

			log("Added distOrSolutions");
			sopBranch.merge(distOrSolutions.get(0));
			// The tree is rebuilt from the new last form, so the next pass rewrites the reduced
			// expression and not the old tree.
			String newIncompleteSOP = sopBranch.lastSegment();
			log("\nChanged from SOP : " + incompleteSOP + "   to : " + newIncompleteSOP + " after applying distributive law.");
			// Done solving for the last SOP >> next it will run with the new SOP
			tree = new ExpressionTree(newIncompleteSOP);
		} // End of main while loop

		// Use complicated algorithm of adding parts not in this SOP then combine with
		// previous SOP
		if (solutions == null && verbose) {
			// The fallback runs only when the main loop failed and verbose is on; its steps are
			// appended to the SOP steps already gathered.
			log("\n\n\n\n\nSolving by introducing variables.");
			solutions = solveByIntroducingVariables(incompleteSOP);
			if (solutions != null && !solutions.isEmpty()) {
				sopBranch.merge(solutions.get(0));
				solutions = new ArrayList<>();
				solutions.add(sopBranch);
			}
		}

		// Failure is turned into an empty list here, so callers never receive null from this
		// method.
		if (solutions == null) {
			solutions = new ArrayList<>();
		}
		// Step dedup runs before law dedup; each branch must hold at least one step, which the
		// main loop's first rewrite guarantees.
		solutions = removeRepeatedLaws(removeRepeatedSteps(solutions));
		return solutions;
	}

	/**
	 * Must be called before computeSolutions whenever the expression can contain NOT nodes, since
	 * their children are solved through this factory.
	 */
	public void setParentFactory(ExpressionFactory parentFactory) {
		this.parentFactory = parentFactory;
	}

	/**
	 * Takes effect in later calls to solveSolvableProduct.
	 */
	public void setSolveFurther(boolean solveFurther) {
		this.solveFurther = solveFurther;
	}

	/**
	 * Also decides whether computeSolutions tries the introduce-variables fallback.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/**
	 * Applies the rule step by step, adding each step to sop, until a step with
	 * Law.NONE comes. A NOT node reported with Law.SOLVE_NOT_CHILD has its child
	 * solved separately and those steps are added in its place.
	 */
	public void applyRewriteRules(Branch sop, ExpressionTree tree, ExpressionTree.Rule rule) {
		// Holds the last recorded step, and the loop continues until a recorded step carries
		// Law.NONE.
		Pair<String, Law> oldCurrentExp = null;
		while (oldCurrentExp == null || oldCurrentExp.second != Law.NONE) {
			// A one-element array lets the anonymous rule pass the matched NOT node back out,
			// because captured locals must be effectively final.
			NotNode[] holder = new NotNode[] { null };
			Pair<Expression, Law> currentExp = tree.simplify(new ExpressionTree.Rule() {

				@Override
				public Pair<Expression, Law> rewrite(Expression node, Law formerLaw) {
					// A NOT node reported after a SOLVE_NOT_CHILD step is captured and returned
					// unchanged, so its child can be solved here.
					if (formerLaw == Law.SOLVE_NOT_CHILD && node.type == NodeKind.NOT) {
						holder[0] = (NotNode) node;
						return new Pair<>(node, Law.SOLVE_NOT_CHILD);
					}
					return rule.rewrite(node, formerLaw);
				}
			});

			if (currentExp.second == Law.SOLVE_NOT_CHILD) {
				Expression notNode = holder[0];
				holder[0] = null;
				String expression = notNode.left.format();
				// The NOT's child is minimized by a separate minimizer from parentFactory, and the
				// first branch of that result is used.
				Branch branch = parentFactory.parse(expression).computeSolutions().get(0);
				ArrayList<Pair<String, Law>> solution = branch.pairs;
				Expression root = currentExp.first;

				// Each step of the child's solution except its last is substituted under the NOT
				// node, and the whole tree is recorded with that step's law.
				for (int i = 0; i < solution.size() - 1; i++) {
					Pair<String, Law> sopStep = solution.get(i);
					notNode.left = ExpressionTree.parse(sopStep.first);
					oldCurrentExp = new Pair<>(root.format(), sopStep.second);
					sop.pairs.add(oldCurrentExp);
					log("Step IN SOP1 ===> " + oldCurrentExp.first + "  " + oldCurrentExp.second);
				}
			} else {
				// Ordinary steps are recorded as the formatted whole tree with the law the rule
				// reported.
				oldCurrentExp = new Pair<>(currentExp.first.format(), currentExp.second);
				sop.pairs.add(oldCurrentExp);
				log("Step IN SOP ===> " + oldCurrentExp.first + "  " + oldCurrentExp.second);
			}
		}
	}

	/**
	 * The single hook through which every sub-expression string becomes a minimizer, letting
	 * callers choose which minimizer handles recursive solves.
	 */
	public static abstract class ExpressionFactory {
		public abstract ExpressionMinimizer parse(String expression);
	}
}
