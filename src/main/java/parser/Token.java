package parser;

/**
 * One lexeme of a boolean expression: its token type code (2000-2006) and its text.
 */
public class Token {
    public int type;
    public String text;

    /**
     * Neither value is checked: a type outside 2000-2006 or a null text is stored as given.
     */
    public Token(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
