/*
 * Defines the automaton for arithmetic expressions: runs of letters and digits form operands, and
 * each of + - * / ( ) is a one-character token. An operand is finished only when an operator or
 * '\0' follows, in state 2. State 2 is the one state marked for push-back, so that character can
 * become the next token. Tokens are named for the grammar in ArithmeticParserTable: id, op1 for +
 * and -, op2 for * and /, and the parentheses.
 */
package tabs.arith;

import parser2.Lexer;
import parser2.Token;

public class ArithmeticLexer extends Lexer {

    private boolean isOperator(char c) {
        return c == '(' || c == ')'
                || c == '+'  || c == '-'
                || c == '*'  || c == '/'
                || c == '\0';
    }

    /**
     * Letters are accepted here as well as digits; whether they are valid digits for the chosen
     * base is decided by the evaluator's base check.
     */
    private boolean isLetterOrDigit(char c) {
        char lc = Character.toLowerCase(c);
        if (lc >= 'a' && lc<='z') {
            return true;
        }

        if (lc >= '0' && lc<='9') {
            return true;
        }
        return false;
    }

    @Override
    protected int nextState(int currentState, char c) {
        switch (currentState) {

            case 0:
                if (isLetterOrDigit(c)) { //letter or digit
                    return 1;
                }

                // '+' and '-' get the same token whether unary or binary; the grammar tells the
                // two uses apart.
                if (c == 0x2B) { //+(unary+)
                    return 3;
                }

                if (c == 0x2D) { //-(unary-)
                    return 4;
                }

                if (c == 0x2A) { //*
                    return 5;
                }

                if (c == 0x2F) { // /
                    return 6;
                }

                if (c == 0x28 /*'('*/ ) {
                    return 7;
                }

                if (c == 0x29 /* ')'*/) {
                    return 8;
                }

                // '\0' keeps the automaton in state 0 and produces no token.
                if (c == 0)  {
                    return 0;
                }
                return -100;

            case 1: //identifier
                if (isLetterOrDigit(c)) { //letter or digit
                    return 1;
                }
                if (isOperator(c)) {//operator
                    return 2;
                }
                return -100;
            default:
                return -100;
        }
    }

    @Override
    protected void initAccepting() {
        // Every state except 0 and 1 accepts, so each operator is one character long.
        acceptingStates = new boolean[9];
        for (int i=0; i<acceptingStates.length;i++) {
            acceptingStates[i] = false;
        }

        acceptingStates[2] = true;
        acceptingStates[3] = true;
        acceptingStates[4] = true;
        acceptingStates[5] = true;
        acceptingStates[6] = true;
        acceptingStates[7] = true;
        acceptingStates[8] = true;

    }

    @Override
    protected void initPushBack() {
        pushBackStates = new boolean[9];
        for (int i=0; i<pushBackStates.length;i++) {
            pushBackStates[i] = false;
        }
        pushBackStates[2] = true;
    }

    @Override
    protected void initStart() {
        currentState = 0;
    }

    @Override
    protected Token makeToken(int state, String text) {
        Token token = null;
        switch (state) {

            // Parenthesis tokens carry no text. The others keep their lexeme, which is what
            // distinguishes + from - and * from / within op1 and op2.
            case 2:
                 token = new Token("id", text);
                break;

            case 3:
                token = new Token("op1", text);
                break;

            case 4:
                token = new Token("op1", text);
                break;
            case 5:
                token = new Token("op2", text);
                break;
            case 6:
                token = new Token("op2", text);
                break;
            case 7:
                token = new Token("(", null);
                break;
            case 8:
                token = new Token(")", null);
                break;
        }
        return token;
    }
}
