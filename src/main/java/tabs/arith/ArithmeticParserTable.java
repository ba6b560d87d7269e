/*
 * Supplies hard-coded shift-reduce tables for arithmetic expressions, with five productions and
 * twelve states. The grammar itself is ambiguous, so precedence and associativity live in the
 * action table: * and / bind tighter than binary + and -, unary signs bind tighter than both, and
 * equal operators group to the left. Reductions emit operands, operators and unary markers in the
 * postfix form ArithmeticEvaluator reads. Parentheses emit nothing, since their grouping is
 * already in the order.
 */
package tabs.arith;

import parser2.Parser;
import parser2.ParseAction;
import parser2.Production;

import java.util.ArrayList;
import java.util.HashMap;

public class ArithmeticParserTable extends Parser {

    @Override
    protected void buildProductions() {
        /*   E -> E op1 E   (0)
         *   E -> E op2 E   (1)
         *   E -> op1 E     (2)
         *   E -> ( E )     (3)
         *   E -> id        (4)
         */

        /* Productions labelled printLex output their lexemes */
        productions = new Production[]{
                new Production("E", new String[] {"E", "op1", "E"}, "printLex"), //E -> E op1(+, -) E
                new Production("E", new String[] {"E", "op2", "E"}, "printLex"), //E -> E op2(*, /) E
                new Production("E", new String[] {"op1", "E"}, "printLex"), //E -> op1(+, -) E
                new Production("E", new String[] {"(", "E", ")"}, null), //E -> (E)
                new Production("E", new String[] {"id"}, "printLex"), //E -> id
        };
    }

    @Override
    protected void buildGotoTable() {
        String gotoEntries[] = {
                "E",
        };

        // Goto is consulted only in states 0, 2, 3, 5 and 6, the states from which an E or its
        // first symbol is shifted; the other rows hold 1003 and are never read.
        int[][] gotoStateMatrix = {
                 //E
                /* 0*/ {1},
                /* 1*/ {1003},
                /* 2*/ {7},
                /* 3*/ {8},
                /* 4*/ {1003},
                /* 5*/ {9},
                /* 6*/ {10},
                /* 7*/ {1003},
                /* 8*/ {1003},
                /* 9*/ {1003},
                /*10*/ {1003},
                /*11*/ {1003},
        };

        gotoTable = new ArrayList<>();
        for (int i=0; i<gotoStateMatrix.length; i++) {
            HashMap<String, Integer> map = new HashMap<>();
            for (int j = 0; j < gotoStateMatrix[i].length; j++) {
                map.put(gotoEntries[j], gotoStateMatrix[i][j]);
            }
            gotoTable.add(map);
        }
    }

    @Override
    protected void buildActionTable() {
        String actionEntries[] = {
                "op1", "op2", "(", ")", "id", "$"
        };

        // Columns follow actionEntries: ParseAction(1000, n) shifts to state n, (1001, r) reduces
        // by rule r, 1002 accepts and 1003 is an error. In state 9, after E op1 E, an op2 shifts
        // while an op1 reduces, so 1+2*3 multiplies first and 1-2-3 groups as (1-2)-3. State 10,
        // after E op2 E, and state 7, after op1 E, reduce on every operator.
        ParseAction[][] actionTableStateMatrix = {
                                    //op1             op2                (             )            id          $
                /* 0*/ {new ParseAction(1000, 2), new ParseAction(1003), new ParseAction(1000, 3), new ParseAction(1003), new ParseAction(1000, 4), new ParseAction(1003)},
                /* 1*/ {new ParseAction(1000, 5), new ParseAction(1000, 6), new ParseAction(1003), new ParseAction(1003), new ParseAction(1003), new ParseAction(1002)},
                /* 2*/ {new ParseAction(1000, 2), new ParseAction(1003), new ParseAction(1000, 3), new ParseAction(1003), new ParseAction(1000, 4), new ParseAction(1003)},
                /* 3*/ {new ParseAction(1000, 2), new ParseAction(1003), new ParseAction(1000, 3), new ParseAction(1003), new ParseAction(1000, 4), new ParseAction(1003)},
                /* 4*/ {new ParseAction(1001, 4), new ParseAction(1001, 4), new ParseAction(1003), new ParseAction(1001, 4), new ParseAction(1003), new ParseAction(1001, 4)},
                /* 5*/ {new ParseAction(1000, 2), new ParseAction(1003), new ParseAction(1000, 3), new ParseAction(1003), new ParseAction(1000, 4), new ParseAction(1003)},
                /* 6*/ {new ParseAction(1000, 2), new ParseAction(1003), new ParseAction(1000, 3), new ParseAction(1003), new ParseAction(1000, 4), new ParseAction(1003)},
                /* 7*/ {new ParseAction(1001, 2), new ParseAction(1001, 2), new ParseAction(1003), new ParseAction(1001, 2), new ParseAction(1003), new ParseAction(1001, 2)},
                /* 8*/ {new ParseAction(1000, 5), new ParseAction(1000,6), new ParseAction(1003), new ParseAction(1000,11), new ParseAction(1003), new ParseAction(1003)},
                /* 9*/ {new ParseAction(1001, 0), new ParseAction(1000,6), new ParseAction(1003), new ParseAction(1001, 0), new ParseAction(1003), new ParseAction(1001, 0)},
                /*10*/ {new ParseAction(1001, 1), new ParseAction(1001, 1), new ParseAction(1003), new ParseAction(1001, 1), new ParseAction(1003), new ParseAction(1001, 1)},
                /*11*/ {new ParseAction(1001, 3), new ParseAction(1001, 3), new ParseAction(1003), new ParseAction(1001, 3), new ParseAction(1003), new ParseAction(1001, 3)},

        };

        // Each row becomes a map from terminal name to action, so row i must list its actions in
        // actionEntries order.
        actionTable = new ArrayList<>();
        for (int i=0; i<actionTableStateMatrix.length; i++) {
            HashMap<String, ParseAction> map = new HashMap<>();
            for (int j = 0; j < actionTableStateMatrix[i].length; j++) {
                map.put(actionEntries[j], actionTableStateMatrix[i][j]);
            }
            actionTable.add(map);
        }
    }

    @Override
    protected void buildStartState() {
        startState = 0; //initial state
    }

    /**
     * For 2+3*4 the reductions run as id 2, id 3, id 4, then E op2 E, then E op1 E, so entries
     * come out in the postfix order 2 3 4 * +.
     */
    @Override
    protected void onReduce(int rule, String lexBuffer, ArrayList<String> parseOutput) {
        Production prod = productions[rule];

        // Rule 2 prefixes the lexeme with "unary", so a leading '-' becomes "unary-", the token
        // ArithmeticEvaluator negates.
        if (rule == 2) { //unary + or unary -
            parseOutput.add("unary" + lexBuffer);
        } else {
            // Rule 3 has a null label, so parentheses add nothing to the output.
            if (prod.label != null) {
                if (prod.label.equals("printLex")) {
                    parseOutput.add(lexBuffer);
                } else {
                    parseOutput.add(prod.label);
                }
            }
        }
    }

}
