package parser2;

/**
 * One lexeme: its grammar symbol (the action table key) and its text.
 */
public class Token {
    /**
     * Looked up in the action table, so it must match the grammar symbol's spelling exactly.
     */
    public String type;
    public String value;

    public Token(String type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Type, one space, then value: type "x" with value "y" prints as "x y".
     */
    @Override
    public String toString() {
        return type + " " + value;
    }
}
