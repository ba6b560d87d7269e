/*
 * Supplies a small expression grammar and its prebuilt parse tables to the Parser superclass by
 * filling the inherited fields productions, gotoTable, actionTable and startState. Expressions
 * derive from id, parentheses, the binary '.' and '+' and a postfix apostrophe, with S -> E as the
 * start rule. Both tables have one row per parser state, eleven in all, and each row becomes a
 * HashMap keyed by symbol.
 */
package parser;

import parser2.ParseAction;
import parser2.Production;

import java.util.ArrayList;
import java.util.HashMap;

public class ParserGrammar extends Parser {
	@Override
	protected void initProductions() {

		// E -> E . E and E -> E + E make the grammar ambiguous; because the action table holds one
		// entry per state and token, the entries, not the productions, fix how input is parsed.
		// The third argument is a per-rule tag, null for S -> E and the parenthesis rule.
		productions = new Production[] {
				// S->E
				new Production("S", new String[] { "E" }, null),

				// E -> E . E
				new Production("E", new String[] { "E", ".", "E" }, "."),
				// E -> E + E
				new Production("E", new String[] { "E", "+", "E" }, "+"),
				
				// E -> ( E )
				new Production("E", new String[] { "(", "E", ")" }, null),
				
				//E -> id 
				new Production("E", new String[] { "id" }, "printLex"),
				
				// E -> E '
				new Production("E", new String[] { "E", "'" }, "'"),
		};
	}

	@Override
	protected void initGotoTable() {
		// Only E has goto entries, so each state's map has exactly one key; row i of idx becomes
		// the map for state i, and its position j is keyed by symbols[j].
		String[] symbols = new String[] { "E" };
		int[][] idx = {
				// State: 0
				{ 1 },
				// State: 1
				{ 1003 },
				// State: 2
				{ 7 },
				// State: 3
				{ 1003 },
				// State: 4
				{ 8 },
				// State: 5
				{ 9 },
				// State: 6
				{ 1003 },
				// State: 7
				{ 1003 },
				// State: 8
				{ 1003 },
				// State: 9
				{ 1003 },
				// State: 10
				{ 1003 },
		};
		gotoTable = new ArrayList<HashMap<String, Integer>>();
		for (int i = 0; i < idx.length; i++) {
			HashMap<String, Integer> set = new HashMap<String, Integer>();
			for (int j = 0; j < idx[i].length; j++) {
				set.put(symbols[j], idx[i][j]);
			}
			gotoTable.add(set);
		}
	}

	@Override
	protected void initActionTable() {
		// token codes: '.', '+', id, ''', '(', ')', end of input
		int[] symbols = new int[] { 

				2001, 2002, 2000, 2003, 2004, 2005,
				2006, 
				};

		ParseAction[][] parseActions = {
				// State: 0
				{ new ParseAction(1003, -1), new ParseAction(1003, -1), new ParseAction(1000, 3), new ParseAction(1003, -1), new ParseAction(1000, 2), new ParseAction(1003, -1), new ParseAction(1003, -1) },

				{ new ParseAction(1000, 4), new ParseAction(1000, 5), new ParseAction(1003, -1), new ParseAction(1000, 6), new ParseAction(1003, -1), new ParseAction(1003, -1),new ParseAction(1002, -1) },

				{ new ParseAction(1003, -1), new ParseAction(1003, -1), new ParseAction(1000, 3), new ParseAction(1003, -1), new ParseAction(1000, 2), new ParseAction(1003, -1), new ParseAction(1003, -1) },

				{ new ParseAction(1001, 4), new ParseAction(1001, 4), new ParseAction(1003, -1), new ParseAction(1001, 4), new ParseAction(1003, -1),	new ParseAction(1001, 4), new ParseAction(1001, 4) },

				{ new ParseAction(1003, -1), new ParseAction(1003, -1), new ParseAction(1000, 3), new ParseAction(1003, -1), new ParseAction(1000, 2), new ParseAction(1003, -1), new ParseAction(1003, -1) },

				{ new ParseAction(1003, -1), new ParseAction(1003, -1), new ParseAction(1000, 3), new ParseAction(1003, -1), new ParseAction(1000, 2), new ParseAction(1003, -1), new ParseAction(1003, -1) },

				{ new ParseAction(1001, 5), new ParseAction(1001, 5), new ParseAction(1003, -1), new ParseAction(1001, 5), new ParseAction(1003, -1),	new ParseAction(1001, 5), new ParseAction(1001, 5) },

				{ new ParseAction(1000, 4), new ParseAction(1000, 5), new ParseAction(1003, -1), new ParseAction(1000, 6), new ParseAction(1003, -1), new ParseAction(1000, 10), new ParseAction(1003, -1) },

				{ new ParseAction(1001, 1), new ParseAction(1001, 1), new ParseAction(1003, -1), new ParseAction(1000, 6), new ParseAction(1003, -1), new ParseAction(1001, 1), new ParseAction(1001, 1) },

				{ new ParseAction(1000, 4), new ParseAction(1001, 2), new ParseAction(1003, -1), new ParseAction(1000, 6), new ParseAction(1003, -1), new ParseAction(1001, 2), new ParseAction(1001, 2) },

				{ new ParseAction(1001, 3), new ParseAction(1001, 3), new ParseAction(1003, -1), new ParseAction(1001, 3), new ParseAction(1003, -1),	new ParseAction(1001, 3), new ParseAction(1001, 3) },

		};
		actionTable = new ArrayList<HashMap<Integer, ParseAction>>();
		for (int i = 0; i < parseActions.length; i++) {
			HashMap<Integer, ParseAction> set = new HashMap<Integer, ParseAction>();
			// Each row needs exactly seven entries: an extra one would throw
			// ArrayIndexOutOfBoundsException on symbols[j], and a missing one would leave that
			// token absent from the state's map.
			for (int j = 0; j < parseActions[i].length; j++) {
				set.put(symbols[j], parseActions[i][j]);
			}
			actionTable.add(set);
		}
	}

	@Override
	protected void initStartState() {
		// State 0 is the first row of both tables.
		this.startState = 0;
	}
}
