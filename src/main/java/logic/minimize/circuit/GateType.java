/*
 * Kinds of gate a node can hold; VAR gates carry a variable name.
 */
package logic.minimize.circuit;

public enum GateType { AND, NOT, NAND, NOR, OR, VAR }
