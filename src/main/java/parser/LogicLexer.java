/*
 * Recognises Boolean expressions over identifiers, the constants 1 and 0, '+' and '⊕' for or/xor,
 * '.' for and, ''' for not, and parentheses. Single-character operators accept at once.
 * Identifiers and constants accept only when an operator or '\0' follows, and that lookahead
 * character is then retracted and lexed again. Each distinct identifier name is recorded in the
 * inherited identifiers list in first-seen order.
 */
package parser;

public class LogicLexer extends Lexer {

    private boolean isLetter(char c) {
        char lc = Character.toLowerCase(c);
        if (lc >= 'a' && lc<='z') {
            return true;
        }
        return false;
    }

    /**
     * Identifiers may start only with a letter, since state 0 checks isLetter, but continue with
     * letters, digits or '_'. Case is ignored only for the test; the token keeps the typed text.
     */
    private boolean isIdentifierChar(char c) {
        char lc = Character.toLowerCase(c);
        if (isLetter(lc)) {
            return true;
        }

        if (isDigit(lc)) {
            return true;
        }

        if (lc == '_') {
            return true;
        }

        return false;
    }

    @Override
    protected int nextState(int currentState, char c) {
        switch (currentState) {
            case 0:
                if (isLetter(c)) { //letter
                    return 1;
                }

                if (c == 0x2B || c == 0x2295) { //or, xor
                    return 2;
                }

                if (c == 0x2E) { //.
                    return 3;
                }

                if (c == 0x27) { // '
                    return 4;
                }


                // A '\0' leaves the automaton in state 0 without emitting anything, so a
                // terminating '\0' after the last token is absorbed.
                if (c == 0)  {
                    return 0;
                }

                if (c == '(') {
                    return 6;
                }

                if (c == ')') {
                    return 7;
                }

                // A constant is a single '1' or '0' that must be followed directly by an operator,
                // so "10" or "1a" fails with -100.
                if (c == '1') {
                    return 8;
                }
                if (c == '0') {
                    return 9;
                }
                return -100;

            case 1: //identifier
                if (isIdentifierChar(c)) { //letter, digit or _
                    return 1;
                }
                if (isOperator(c)) {//operator
                    return 5;
                }
                return -100;
            case 8:
                if (isOperator(c)) { //operator
                    return 10;
                }
                return -100;
            case 9:
                if (isOperator(c)) {//operator
                    return 11;
                }
                return -100;
            default:
                return -100;
        }
    }

    @Override
    protected void initAccepting() {
        accepting = new boolean[12];
        for (int i=0; i<accepting.length;i++) {
            accepting[i] = false;
        }

        accepting[2] = true;
        accepting[3] = true;
        accepting[4] = true;
        accepting[5] = true;
        accepting[6] = true;
        accepting[7] = true;
        accepting[10] = true;
        accepting[11] = true;
    }

    @Override
    protected void initRetract() {
        retract = new boolean[12];
        for (int i=0; i<retract.length;i++) {
            retract[i] = false;
        }
        // Only the states reached on a lookahead character retract, so that character starts the
        // next token.
        retract[5] = true;
        retract[10]= true;
        retract[11]= true;

    }

    @Override
    protected void initStart() {
        state = 0;
    }

    @Override
    protected Token createToken(int state, String text) {
        Token token = null;
        switch (state) {

            case 2: //or, xor
                token = new Token(2002, text);
                break;
            case 3: //'.'
                token = new Token(2001, text);
                break;
            case 4: //not
                token = new Token(2003, text);
                break;
            // Identifier names are kept once each, in first-seen order, and stay in the list
            // across several tokenize calls on the same lexer.
            case 5: //identifier
                if (identifiers.indexOf(text) < 0) {
                    identifiers.add(text);
                }
                token = new Token(2000, text); //(ID, value)
                break;
            case 6: //left
                token = new Token(2004, null);
                break;
            case 7: //right
                token = new Token(2005, null);
                break;
            // Constants share the identifier token type 2000, so the parser treats them as
            // operands; only their text "1" or "0" tells them apart.
            case 10: //constant 1
                token = new Token(2000, text);
                break;
            case 11: //constant 0
                token = new Token(2000, text);
                break;
            }
        return token;
    }
    private boolean isOperator(char c) {
        return c == '.' || c == '+'|| c == '\u2295'
                || c == '\'' || c == '\0'
                || c == '(' || c == ')';
    }

    private boolean isDigit(char c) {
        if (c >= '0' && c<= '9') {
            return true;
        }
        return false;
    }
}
