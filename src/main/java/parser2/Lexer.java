/*
 * Drives a table-based scanner over a char array. Subclasses supply the transition function, the
 * accepting and push-back state tables, the start state, and how a token is built. tokenize
 * appends each character to lexval and steps the state. When the state is accepting, it emits a
 * token and restarts from currentState. The token list always ends with a "$" end marker.
 */
package parser2;

import java.util.ArrayList;

public abstract class Lexer {
    /**
     * Both arrays are indexed by state number, so they must cover every state that nextState can
     * return.
     */
    protected boolean[] acceptingStates;
    protected boolean[] pushBackStates;

    /**
     * The start state, set by initStart; tokenize never changes it.
     */
    protected int currentState;

    boolean debug = false;

    /**
     * These abstract methods run from the superclass constructor, before any subclass field
     * initializers, so overrides must not depend on subclass fields that are initialized in their
     * declarations.
     */
    public Lexer() {
        initAccepting();
        initStart();
        initPushBack();
    }

    public ArrayList<Token> tokenize(char[] input) {
        ArrayList<Token> tokens = new ArrayList<>();
        // A null input returns null rather than an empty list.
        if (input == null)
            return null;

        int state = currentState;
        String lexval = "";

        for (int i = 0; i < input.length; i++) {
            char curr = input[i];
            lexval += curr;
            state = nextState(state,curr);

            if(debug) {
                System.out.println("");
                System.out.println("curr state ===> " + state);
            }

            // -100 is the reject state; any unrecognized sequence makes the whole tokenize call
            // return null.
            if(state == -100)
                return null;

            if (acceptingStates[state]) {
                // A push-back state means the last character belongs to the next token. i-- makes
                // the loop read it again and it is cut from lexval. For example, if '+' ends a
                // number, "12+" yields "12" and then rescans '+' from the start state.
                if (pushBackStates[state]) {
                    i--;
                    lexval = lexval.substring(0, lexval.length() - 1);
                }

                if(debug)
                    System.out.println("lex val ===> " + lexval);

                tokens.add(makeToken(state,lexval));
                lexval = "";
                state = currentState;
            }
        }

        // Characters still in lexval when the input ends produce no token; only this "$" marker,
        // which the parser tables expect, is added.
        tokens.add(new Token("$","$"));

        if(debug) {
            String print = "";
            for (int i = 0; i < tokens.size(); i++) {
                Token token = tokens.get(i);
                print += token.value;
            }
            System.out.println(print);
        }

        return tokens;
    }

    protected abstract int nextState(int currState, char input);
    protected abstract void initAccepting();
    protected abstract void initPushBack();
    protected abstract void initStart();
    protected abstract Token makeToken(int state, String lexval);
}
