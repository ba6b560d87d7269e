/*
 * Node kinds; each node's type field holds one and drives dispatch.
 */
package logic.expr;

public enum NodeKind {
    AND, NOT, OR, VAR, CONST, XOR
}
