/*
 * Names the Boolean algebra laws that nodes report and rewrite with; toString adds " Law" to the
 * label, so COMPLEMENT prints "Complement Law" while NONE prints an empty string.
 */
package logic.expr;

public enum Law {
    DISTRIBUTIVE("DISTRIBUTIVE"), DISTRIBUTIVE_BYPASSED("DISTRIBUTIVE_BYPASSED"),
    COMMUTATIVE("COMMUTATIVE"), ASSOCIATIVE("ASSOCIATIVE"),
    IDEMPOTENT("Idempotent"), COMPLEMENT("Complement"),
    COMPLEMENT_AND_IDENTITY("Complement & Identity"),
    COMPLEMENT_AND_ANNULMENT("Complement & Annulment"), ABSORPTION("ABSORPTION"), IDENTITY("IDENTITY"),
    ANNULMENT("Annulment"), DEMORGAN("DEMORGAN"),
    SOLVE_NOT_CHILD("SOLVE_NOT_CHILD"), NONE(""), INTRODUCE_VARIABLES("INTRODUCE_VARIABLES"), XOR("XOR");
    public String label;

    Law(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label.isEmpty() ? label : label + " Law";
    }
}
