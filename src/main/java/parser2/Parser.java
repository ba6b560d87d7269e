/*
 * Runs a table-driven shift-reduce parse over a token list. Subclasses fill actionTable and
 * gotoTable (indexed by state number and keyed by token type or production head), the productions
 * and the start state, and receive each reduction through onReduce, which may append to output.
 * The main stack alternates symbols and state numbers as strings, with a state always on top.
 * lexvalStack is pushed and popped in step with it, so both always have the same depth.
 */
package parser2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public abstract class Parser {

    protected ArrayList<HashMap<String, ParseAction>> actionTable;
    protected ArrayList<HashMap<String, Integer>> gotoTable;
    protected Production[] productions;
    protected int startState;

    static boolean debug = false;

    /**
     * The tables must exist before parse runs; the build methods run here from the superclass
     * constructor, ahead of any subclass field initializers.
     */
    public Parser() {
        buildActionTable();
        buildGotoTable();
        buildStartState();
        buildProductions();
    }

    /**
     * Returns false when the stack is too short, and parse then returns null.
     */
    private boolean reduce(Stack<String> stack, Stack<String> lexvalStack, Token current, ParseAction action, ArrayList<String> output) {
        Production prod = productions[action.getRuleNumber()];
        int bodyLength = prod.body.length;
        // Each body symbol takes two entries (the symbol and its state). Because the start state
        // sits below all the pairs, the size is odd, so passing this check leaves that state to
        // peek at afterwards.
        if (stack.size() < 2 * bodyLength)
            return false;

        String lexval_popped = "";
        String elem;

        for (int i = 0; i < 2 * bodyLength; i++) {
            elem = lexvalStack.pop();
            // Odd pops are the symbol entries. Terminals carry their token value, while production
            // heads carry null and are skipped. Values are appended in pop order, so they come out
            // reversed: for a body of A, "+", B with terminal values, the text is the value of B,
            // then "+", then the value of A.
            if (i % 2 != 0 & elem != null) {
                lexval_popped += elem;
            }
            stack.pop();
        }

        if(debug)
            System.out.println("LexValPopped ===> " + lexval_popped);

        // The state exposed after popping the body picks the goto entry for the production head; a
        // missing entry would throw a NullPointerException on intValue.
        int nextState = Integer.valueOf(stack.peek());
        stack.push(prod.head);
        lexvalStack.push(null);

        stack.push("" + gotoTable.get(nextState).get(prod.head).intValue());
        lexvalStack.push(null);

        onReduce(action.getRuleNumber(),lexval_popped,output);
        return true;
    }

    private boolean shift(Stack<String> stack, Stack<String> lexvalStack, Token current, ParseAction action) {
        int nextState = action.getNextState();
        // The token type goes on the main stack while its value goes on the parallel stack, which
        // is where reduce later reads it from.
        stack.push(current.type + "");
        lexvalStack.push(current.value);

        stack.push(nextState + "");
        lexvalStack.push(null);

        return true;
    }

    /**
     * Returns the reduce output on accept and null on any error. Without a final "$" token or
     * an accept action, the loop ends and null is returned.
     */
    public ArrayList<String> parse(ArrayList<Token> tokens) {
        ArrayList<String> output = new ArrayList<>();
        Stack<String> stack = new Stack<>();
        Stack<String> lexvalStack = new Stack<>();  //the stack of lexval

        stack.push(startState+"");
        lexvalStack.push(null);

        Token currentToken;
        ParseAction action;

        // A reduce decrements i, so the same token is looked up again against the new top state;
        // only a shift moves past it.
        for (int i = 0; i < tokens.size(); i++) {
            currentToken = tokens.get(i);

            int currState = Integer.valueOf(stack.peek());

            if(debug) {
                System.out.println("");
                System.out.println("Currstate ==> " + currState);
                System.out.println("Curr token ==> " + currentToken.toString());
            }

            // A missing table entry is a syntax error.
            action = actionTable.get(currState).get(currentToken.type);
            if (action == null)
                return null;

            if(debug) {
                System.out.println("Stack ===> " + stack);
                System.out.println("Action ==> " + action.toString());
            }

            if (action.getType() == 1000) { // shift
                if (!shift(stack,lexvalStack,currentToken,action))
                    return null;
            } else if (action.getType() == 1001) { // reduce
                if (!reduce(stack,lexvalStack,currentToken,action,output))
                    return null;
                else
                    i--;
            } else if (action.getType() == 1002) { // accept
                return output;
            } else if (action.getType() == 1003) { // error
                return null;
            }
        }
        return null;
    }

    //these methods should take care of populating the action table and goto table appropriately

    protected abstract void buildActionTable();

    protected abstract void buildProductions();

    protected abstract void buildGotoTable();

    protected abstract void buildStartState();

    protected abstract void onReduce(int ruleNumber, String lexeme, ArrayList<String> output);

}
