/*
 * Evaluates a postfix list of integer operands and the operators +, -, *, /, unary+ and unary-
 * using BigInteger arithmetic. Operands are written in the given base: each is validated and
 * converted to decimal before it is pushed, and the final value is converted back to that base. A
 * failure returns null and leaves a code in errorCode.
 */
package tabs.arith;

import logic.minimize.BaseUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Stack;

public class ArithmeticEvaluator {

    public static int errorInvalidNumber = -1010;
    public static int errorFormat = 1012;
    public static int errorDivideByZero = -1013;

    /**
     * Written only when evaluate fails, so read it after a null result; a later success leaves it
     * unchanged.
     */
    private int errorCode;
    private static boolean debug = false;

    public String evaluate(ArrayList<String> postfix, int base) {
        Stack<BigInteger> stack = new Stack<>();
        for (int i = 0; i < postfix.size(); i++) {
            String tok = postfix.get(i);
            if (tok.equals("+")) {
                BigInteger b = stack.pop();
                BigInteger a = stack.pop();
                stack.push(a.add(b));
            } else if (tok.equals("-")) {
                BigInteger b = stack.pop();
                BigInteger a = stack.pop();
                stack.push(a.subtract(b));
            } else if (tok.equals("*")) {
                BigInteger b = stack.pop();
                BigInteger a = stack.pop();
                stack.push(a.multiply(b));
            } else if (tok.equals("/")) {
                // b is popped first because it was pushed last, so "8 2 /" computes 8/2.
                // BigInteger.divide truncates toward zero, so 7/2 gives 3 and -7/2 gives -3.
                BigInteger b = stack.pop();
                BigInteger a = stack.pop();

                if (!b.equals(BigInteger.ZERO)) {
                    stack.push(a.divide(b));
                } else {
                    errorCode = errorDivideByZero;
                    return null;
                }
            }
            else if (tok.equals("unary+")) {
                // unary+ leaves the operand on the stack unchanged.
                ;
            } else if (tok.equals("unary-")) {
                BigInteger b = stack.pop();
                stack.push(b.negate());
            } else {
                if (!BaseUtils.isValidNumber(tok, base)) {
                    errorCode = errorInvalidNumber;
                    return null;
                }
                try {
                    stack.push(new BigInteger(BaseUtils.convertBase(tok, base, 10)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorCode = errorFormat;
                    return null;
                }
            }
            // Prints the stack from bottom to top after each token.
            if (debug) {
                String k = "";
                for (BigInteger v : stack) {
                    k += " " + v;
                }
                System.out.println(k);

            }
        }
        try {
            // Empty input makes pop throw; that case is reported with the format code.
            String rv = stack.pop().toString();
            // The decimal result is converted back to the caller's base, so in base 2 "11 1 +"
            // adds 3 and 1 and returns 4 written in base 2.
            rv = BaseUtils.convertBase(rv, 10, base);
            return rv;
        } catch (Exception ex) {
            ex.printStackTrace();
            errorCode = errorFormat;
            return null;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
