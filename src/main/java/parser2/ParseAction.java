/*
 * Holds one parse-table entry: a type code plus either the target state of a shift or the rule
 * number of a reduce. Each getter throws a RuntimeException when called on an action of a
 * different type.
 */
package parser2;

public class ParseAction {

    private int type, reduceRule, shiftState;

    // action types: 1000 = shift, 1001 = reduce, 1002 = accept, 1003 = error
    public ParseAction(int type ,int shiftOrReduce) {
        this.type = type;
        // For accept, error or any other code, both fields stay 0.
        if (type == 1001)
            reduceRule = shiftOrReduce;
        else if (type == 1000)
            shiftState = shiftOrReduce;
    }

    public int getType() {
        return type;
    }

    public int getNextState() {
        if (type != 1000)
            throw new RuntimeException("Requesting nextstate on action ====> " + type);
        return shiftState;
    }

    public int getRuleNumber() {
        if (type != 1001)
            throw new RuntimeException("Requesting rule number on action ===> " + type);
        return reduceRule;
    }

    @Override
    public String toString() {
        // For example, a shift to state 5 prints "SHIFT5" and a reduce by rule 3 prints "REDUCE3".
        switch (type) {
            case 1000:
                return "SHIFT" + shiftState;
            case 1001:
                return "REDUCE" + reduceRule;
            case 1002:
                return "ACCEPT";
            case 1003:
                return "ERROR";
        }
        return "INVALID";
    }

    /**
     * Only accept and error may be built without an argument; any other code throws.
     */
    public ParseAction(int type) {
        if (type == 1003 || type == 1002)
            this.type = type;
        else
            throw new RuntimeException("Invalid action passed to the constructor ===> " + type);
    }
}
