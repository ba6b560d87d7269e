/*
 * Runs a table-driven finite automaton over a character array to split it into tokens. Subclasses
 * set the start state, the accepting and retracting states, the transition function and how an
 * accepting state becomes a token. tokenize restarts from the start state after every token, drops
 * a token still in progress when the array ends, and closes the list with a token of type 2006 and
 * text "$".
 */
package parser;

import java.util.ArrayList;

public abstract class Lexer {
    //controller states

    protected int state;
    protected boolean[] accepting;
    protected boolean[] retract;
    protected ArrayList<String> identifiers;

    public Lexer() {
        identifiers = new ArrayList<>();
        initAccepting();
        initStart();
        initRetract();
    }

    /* Lexer initialisation */

    protected abstract void initAccepting();
    protected abstract void initRetract();
    protected abstract void initStart();
    protected abstract Token createToken(int type, String text);

    public ArrayList<Token> tokenize(char[] expr) {
        ArrayList<Token> output = new ArrayList<>();

        if (expr == null) {
            return null;
        }
        int curr = state;
        String token = "";
        for (int i = 0; i < expr.length; i++) {
            char c = expr[i];
            token += c;

            curr = nextState(curr, c);

            // -100 means no transition exists, so the whole input is rejected with null rather
            // than a partial list.
            if (curr == -100) {
                return null;
            }

            if (accepting[curr]) {
                // Retracting makes the loop read the lookahead character again from the start
                // state: for "ab+" the '+' moves state 1 to 5, the token becomes "ab", and the '+'
                // is then lexed on its own.
                if (retract[curr]) {
                    i--;
                    token = token.substring(0, token.length() - 1);
                }
                output.add(createToken(curr, token));
                curr = state;
                token = "";
            }
        }
        output.add(new Token(2006, "$"));
        return output;
    }

    public ArrayList<String> getIdentifiers() {
        return identifiers;
    }

    protected abstract int nextState(int currentState, char c);

}
