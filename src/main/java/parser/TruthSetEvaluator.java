/*
 * Represents a Boolean function by its truth set: the row numbers 0 to 2^n−1 whose assignment
 * makes it true, where bit k of a row number is the value of variables[k]. truthSet evaluates a
 * postfix list with a stack of these sets. It maps '.', '+', '⊕' and ''' to intersection, union,
 * symmetric difference and complement, "1" and "0" to the full and empty sets, and any other
 * string to a variable's set. toExpression reads the same postfix strings but builds an Expression
 * tree instead.
 */
package parser;

import logic.expr.NodeKind;
import logic.expr.node.ConstNode;
import logic.expr.node.Expression;
import logic.expr.node.VariableNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Stack;

public class TruthSetEvaluator {
    int truthSize;
    ArrayList<String> variables;

    public TruthSetEvaluator(ArrayList<String> variables) {
        this.variables = variables;
        // With n variables there are 2^n rows, so two variables give a truthSize of 4.
        truthSize = 1 << variables.size();
    }

    private HashSet<Integer> symmetricDifference(HashSet<Integer> a, HashSet<Integer> b) {
        HashSet<Integer> out = new HashSet<>();
        for (int k : a) {
            if (!b.contains(k)) {
                out.add(k);
            }
        }
        for (int k : b) {
            if (!a.contains(k)) {
                out.add(k);
            }
        }
        return out;
    }

    private HashSet<Integer> complement(HashSet<Integer> a) {
        HashSet<Integer> out = new HashSet<>();
        // Complement is taken against rows 0 to truthSize−1, not against all integers.
        for (int i = 0; i<truthSize; i++) {
            if (!a.contains(i))
                out.add(i);
        }
        return out;
    }

    private HashSet<Integer> intersect(HashSet<Integer> a, HashSet<Integer> b) {
        // intersectSets requires its first set to be no larger and iterates over it, so the
        // smaller set is passed first.
        if (a.size() > b.size()) {
            return intersectSets(b,a);
        }
        return intersectSets(a,b);
    }

    private HashSet<Integer> union(HashSet<Integer> a, HashSet<Integer> b) {
        HashSet<Integer> out = new HashSet<>();
        out.addAll(a);
        out.addAll(b);
        return out;
    }

    public static Expression toExpression(ArrayList<String> rpn) {
        Stack<Expression> expr = new Stack<>();
        for (int i = 0; i<rpn.size(); i++){
            String str = rpn.get(i);
            int token;
            switch (str) {
                case "." :
                    token = 0;
                    break;
                case "+":
                    token = 1;
                    break;
                case "\u2295":
                    token = 2;
                    break;
                case "'":
                    token = 3;
                    break;
                case "1":
                    token = 4;
                    break;
                case "0":
                    token = 5;
                    break;
                default:
                    token = -1;
                    break;
            }
            switch (token) {
                case 0:
                case 1:
                case 2: {
                    // Postfix pushes the left operand first, so the right one comes off first; "a
                    // b ." becomes AND with left a and right b.
                    Expression right = expr.pop();
                    Expression left = expr.pop();
                    NodeKind kind;
                    switch (str) {
                        case ".":
                            kind = NodeKind.AND;
                            break;
                        case "+":
                            kind = NodeKind.OR;
                            break;
                        case "\u2295":
                            kind = NodeKind.XOR;
                            break;
                            default:
                                throw new IllegalStateException("Unexpected value: " + str);
                    }
                    Expression operatorNode = Expression.create(kind);
                    operatorNode.left = left;
                    operatorNode.right = right;
                    expr.push(operatorNode);
                    break;
                }
                case 3: {
                    Expression operand = expr.pop();
                    Expression notNode = Expression.create(NodeKind.NOT);
                    // NOT keeps its single operand in the left child; only left is assigned here.
                    notNode.left = operand;
                    expr.push(notNode);
                    break;
                }
                case 4:
                case 5:
                    {
                    // 0 or 1
                    ConstNode loadNode = (ConstNode) Expression.create(NodeKind.CONST);
                    // One case serves both constants; the node's value is true only for "1".
                    loadNode.value = str.equals("1");
                    expr.push(loadNode);
                    break;
                }
                // Every string that is not an operator or constant becomes a variable node, with
                // no check against a list of names.
                default: {
                    VariableNode loadNode = (VariableNode) Expression.create(NodeKind.VAR);
                    loadNode.name = str;
                    expr.push(loadNode);
                    break;
                }

            }
        }
        // The tree root is the last item left; an empty list makes pop throw EmptyStackException.
        return expr.pop();
    }


    private HashSet<Integer> universe() {
        HashSet<Integer> vs = new HashSet<>();
        for (int i=0; i<truthSize; i++) {
            vs.add(i);
        }
        return vs;
    }

    private HashSet<Integer> variableSet(String exp) {


        HashSet<Integer> v = new HashSet<>();
        int index = variables.indexOf(exp);


        // The set holds the rows where the variable's bit is set. With variables [a, b], a has
        // mask 1 giving {1, 3}, and b has mask 2 giving {2, 3}.
        int mask = 1 << index;
        for (int i = 0; i <truthSize; i++) {
            if ((i & mask) != 0) {
                v.add(i);
            }
        }
        return v;
    }

    public HashSet<Integer> truthSet(ArrayList<String> postfix) {
        Stack<HashSet<Integer>> stack = new Stack<>();
        for (int i = 0; i<postfix.size(); i++) {
            String exp = postfix.get(i);
            if (exp.equals(".")) {
                HashSet<Integer> b = stack.pop();
                HashSet<Integer> a = stack.pop();
                // Intersection, union and symmetric difference ignore operand order, so popping b
                // before a gives the same set.
                stack.push(intersect(b, a));
            } else if (exp.equals("+")) {
                HashSet<Integer> b = stack.pop();
                HashSet<Integer> a = stack.pop();
                stack.push(union(b, a));
            } else if (exp.equals("\u2295")) {
                HashSet<Integer> b = stack.pop();
                HashSet<Integer> a = stack.pop();
                stack.push(symmetricDifference(b, a));
            } else if (exp.equals("'")) {
                HashSet<Integer> a = stack.pop();
                stack.push(complement(a));
            } else if (exp.equals("1")) {
                stack.push(universe());
            } else if (exp.equals("0")) {
                stack.push(new HashSet<>());
            } else {
                stack.push(variableSet(exp));
            }
        }
        // With [a, b], "a b . '" gives {1, 3} ∩ {2, 3} = {3}, then the complement {0, 1, 2}.
        return stack.pop();
    }

    HashSet<Integer> intersectSets(HashSet<Integer> a, HashSet<Integer> b) {
        HashSet<Integer> out = new HashSet<>();
        if (a.size() > b.size()) {
            // Callers go through intersect, which orders the arguments; passing the larger set
            // first throws.
            throw new RuntimeException("Degraded performance !!!! Size of a must be less");
        }
        for (Integer k : a) {
            if (b.contains(k)) {
                out.add(k);
            }
        }
        return out;
    }
}
