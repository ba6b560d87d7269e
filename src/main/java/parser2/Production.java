package parser2;

/**
 * A grammar rule; its index in the parser's productions array is the rule number that reduce
 * actions carry.
 */
public class Production {
    public String head;
    public String[] body; //symbols that are popped off the stack when this production is reduced
    public String label;  //a symbolic label, read on reduce

    public Production(String head, String[] body, String label) {
        this.head = head;
        this.body = body;
        this.label = label;
    }
}
