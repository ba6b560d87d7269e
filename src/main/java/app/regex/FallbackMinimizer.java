/*
 * Minimizes an expression through DistributiveMinimizer, either by one application of the
 * distributive OR rule or by a normal solve that falls back to an exhaustive one. The constructor
 * builds two solvers that differ only in whether they solve further. Each has a factory that makes
 * quiet child solvers with the same setting, plus a parent factory that wraps expressions in an
 * exhaustive FallbackMinimizer.
 */
package app.regex;

import java.util.ArrayList;

public class FallbackMinimizer extends ExpressionMinimizer{
	DistributiveMinimizer normalSolver;
	DistributiveMinimizer exhaustiveSolver;
	boolean exhaustive = false;
	
	public FallbackMinimizer(String expression, boolean exhaustive) {
		super(expression);
		this.exhaustive = exhaustive;
		DistributiveMinimizer.ExpressionFactory factory = new DistributiveMinimizer.ExpressionFactory() {
			@Override
			public ExpressionMinimizer parse(String expression) {
				return new FallbackMinimizer(expression, true);
			}
		};
		
		// Child solvers made here pass this same factory on, so every nested level stays
		// non-verbose and does not solve further.
		normalSolver = new DistributiveMinimizer(expression, new DistributiveMinimizer.ExpressionFactory() {
			@Override
			public DistributiveMinimizer parse(String expression) {
				DistributiveMinimizer solver = new DistributiveMinimizer(expression, this);
				solver.setVerbose(false);
				solver.setSolveFurther(false);
				solver.setParentFactory(factory);
				return solver;
			}
		});
		normalSolver.setParentFactory(factory);
		normalSolver.setVerbose(true);
		normalSolver.setSolveFurther(false);
		
		exhaustiveSolver = new DistributiveMinimizer(expression, new DistributiveMinimizer.ExpressionFactory() {
			@Override
			public DistributiveMinimizer parse(String expression) {
				DistributiveMinimizer solver = new DistributiveMinimizer(expression, this);
				solver.setVerbose(false);
				solver.setSolveFurther(true);
				solver.setParentFactory(factory);
				return solver;
			}
		});
		exhaustiveSolver.setParentFactory(factory);
		exhaustiveSolver.setVerbose(true);
		exhaustiveSolver.setSolveFurther(true);
	}

	@Override
	protected ArrayList<Branch> computeSolutions() {
		ArrayList<Branch> result;
		
		// In non-exhaustive mode, the distributive OR rule is applied to the tree parsed in the
		// base constructor, and the single resulting branch is returned.
		if(!exhaustive) {
			Branch branch = new Branch();
			normalSolver.applyRewriteRules(branch, tree, DistributiveMinimizer.distributiveOrRule);
			result = new ArrayList<>();
			result.add(branch);
		} else {
			System.out.println("\n\n -------------Solving by normal method ...\n");
			result = normalSolver.solve();
			// The exhaustive solver runs only when Branch.isNonEmpty reports false for the normal
			// result.
			if(!Branch.isNonEmpty(result)) {
				System.out.println("\n\n\n ------------- Not solved by normal method. Solving by exhaustive method ...\n");
				result = exhaustiveSolver.solve();
			}
		}
		return result;
	}

}
