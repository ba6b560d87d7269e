/*
 * Immutable node payload holding a gate type and, for VAR gates, a variable name. The one-argument
 * constructor leaves the name null.
 */
package logic.minimize.circuit;

public class Gate {

    private final GateType type;
    private final String variable;

    public Gate(GateType type) {
        this.type = type;
        this.variable = null;
    }

    public String getVariable() {
        return this.variable;
    }

    public GateType getType() {
        return type;
    }

    public Gate(GateType type, String name) {
        this.type = type;
        this.variable = name;
    }
}
