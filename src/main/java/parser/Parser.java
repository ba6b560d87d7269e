/*
 * Drives a shift-reduce parse over a token list using action and goto tables that subclasses fill
 * in. Two parallel stacks are kept. parseStack alternates grammar symbols and state numbers,
 * always with a state on top, and lexBuffer holds each shifted token's text at the matching depth
 * and null elsewhere. Each reduction may append its production's label, or the lexemes it covered,
 * to the output. Because reductions run innermost-first, operands appear before their operator.
 */
package parser;

import parser2.ParseAction;
import parser2.Production;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public abstract class Parser {

    protected ArrayList<HashMap<Integer, ParseAction>> actionTable;
    protected ArrayList<HashMap<String, Integer>> gotoTable;
    protected Production[] productions;
    protected int startState;

    /**
     * The hooks run inside this constructor, before any subclass field initializers, so overrides
     * must not rely on subclass fields.
     */
    public Parser() {
        initProductions();
        initActionTable();
        initStartState();
        initGotoTable();
    }

    protected abstract void initProductions();
    protected abstract void initGotoTable();
    protected abstract void initActionTable();
    protected abstract void initStartState();

    private boolean reduce(Stack<String> parseStack, Stack<String> lexBuffer, Token current,
                           ParseAction action ,ArrayList<String> parseOutput) {
        int ruleNumber = action.getRuleNumber();

        Production prod = productions[ruleNumber];
        int symbolCount = prod.body.length;

        // A rule with n body symbols occupies 2n entries, a symbol plus a state each; fewer
        // entries make the parse fail.
        if (parseStack.size() < (symbolCount * 2)) {
            return false;
        }
        String subLex = "";
        // Entries come off top-first, so even i pops a state and odd i pops a symbol whose lexeme
        // is appended; subLex therefore lists the body's lexemes in reverse order.
        for (int i = 0; i<symbolCount*2; i++)  {
            if (i%2 != 0)
                subLex += lexBuffer.pop(); //collect lex
            else
                lexBuffer.pop();
            parseStack.pop();
        }

        int topState = Integer.valueOf(parseStack.peek());

        parseStack.push(prod.head); /* E */
        lexBuffer.push(null);

        int gotoState = gotoTable.get(topState).get(prod.head);
        parseStack.push(gotoState + ""); /* goto state */
        lexBuffer.push(null);

        // A rule labelled "+" emits "⊕" instead when a popped lexeme contains it, letting one rule
        // serve both operators.
        if (prod.label != null) {
            if (prod.label.equals("printLex")) {
                parseOutput.add(subLex);
            } else if (prod.label.equals("+")) {
                if (subLex.contains("\u2295")) {
                    parseOutput.add("\u2295");
                } else {
                    parseOutput.add(prod.label);
                }
            } else {
                parseOutput.add(prod.label);
            }
        }
        return true;
    }

    private boolean shift(Stack<String> parseStack, Stack<String> lexBuffer, Token current, ParseAction action) {
        int state = action.getNextState();

        parseStack.push("" + current.type); /* ( */
        lexBuffer.push(current.text); /* ( id + id */

        parseStack.push("" + state); /* push a state */
        lexBuffer.push(null); /* a state entry carries no lexeme */
        return true;
    }

    public ArrayList<String> parse(ArrayList<Token> lex)  {
        ArrayList<String> parseOutput = new ArrayList<>();
        Stack<String> parseStack = new Stack<>();
        Stack<String> lexBuffer = new Stack<>();

        //initial state
        parseStack.push(startState + "");
        lexBuffer.push(null);

        for (int i = 0; i<lex.size(); i++) {
            Token tok = lex.get(i);
            int topState = Integer.valueOf(parseStack.peek()); /* top state */
            ParseAction action = actionTable.get(topState).get(tok.type);

            if (action.getType() == 1000) { //shift
                if (!shift(parseStack, lexBuffer, tok, action)) {
                    return null;
                }
            } else if (action.getType() == 1001) { //reduce

                // A reduce consumes no token, so i is stepped back to look the same token up again
                // under the new top state.
                if (reduce(parseStack, lexBuffer, tok, action, parseOutput)) {
                    i--; //process the same token again
                } else {
                    return null;
                }
            } else if (action.getType() == 1002) { //accept
                return parseOutput;
            } else if (action.getType() == 1003) { //error
                return null;
            }
        }
        // Running out of tokens without an accept action gives null, as do error actions and
        // failed reductions.
        return null;
    }

}
