package logic.minimize;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import parser.LogicLexer;
import parser.ParserGrammar;
import parser.Token;
import parser.TruthSetEvaluator;

/**
 * Number and boolean expression helpers shared by the screens and the minimizers.
 */
public class BaseUtils {

    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Excess-3, 8421 and 2421 codes of the decimal digits 0-9, by field index 1-3. */
    private static final String[][] CODES = {
            null,
            {"0011", "0100", "0101", "0110", "0111", "1000", "1001", "1010", "1011", "1100"},
            {"0000", "0001", "0010", "0011", "0100", "0101", "0110", "0111", "1000", "1001"},
            {"0000", "0001", "0010", "0011", "0100", "1011", "1100", "1101", "1110", "1111"},
    };

    /** A boolean expression in postfix, and its variable names in first-seen order. */
    public static class ParseResult {
        public ArrayList<String> tokens;
        public ArrayList<String> variables;

        ParseResult(ArrayList<String> tokens, ArrayList<String> variables) {
            this.tokens = tokens;
            this.variables = variables;
        }
    }

    /** Rewrites one binary operation given its operands and the text around them. */
    public interface Operation {
        String apply(String left, String right, String before, String after);
    }

    /**
     * Lexes and parses a boolean expression; null when either step rejects it. The lexer takes a
     * trailing name only before an operator or NUL, so the normalized text ends with NUL.
     */
    public static ParseResult tokenize(String exp) {
        LogicLexer lexer = new LogicLexer();
        ArrayList<Token> tokens = lexer.tokenize(normalizeExpression(exp).toCharArray());
        if (tokens == null) {
            return null;
        }
        ArrayList<String> postfix = new ParserGrammar().parse(tokens);
        if (postfix == null) {
            return null;
        }
        return new ParseResult(postfix, lexer.getIdentifiers());
    }

    /**
     * Sorted indices where the expression is 1; vars gets the names in reverse alphabetical order,
     * so bit k of an index is vars.get(k). Null when the expression is invalid.
     */
    public static ArrayList<Integer> parseMinterms(String exp, ArrayList<String> vars) {
        ParseResult result = tokenize(exp);
        if (result == null) {
            return null;
        }
        vars.clear();
        vars.addAll(result.variables);
        Collections.sort(vars, Collections.reverseOrder());
        ArrayList<Integer> minterms = new ArrayList<>(new TruthSetEvaluator(vars).truthSet(result.tokens));
        Collections.sort(minterms);
        return minterms;
    }

    /**
     * Finds the operands right around the operator at opIndex (a parenthesised group, or a name or
     * constant, each with its primes) and returns what op makes of them and the text outside.
     */
    public static String replaceOperation(String s, int opIndex, Operation op) {
        int start = opIndex;
        while (start > 0 && s.charAt(start - 1) == '\'') start--;
        if (start > 0 && s.charAt(start - 1) == ')') {
            for (int depth = 0; start > 0; ) {
                char c = s.charAt(--start);
                if (c == ')') depth++;
                else if (c == '(' && --depth == 0) break;
            }
        } else {
            while (start > 0 && isNameChar(s.charAt(start - 1))) start--;
        }

        int end = opIndex + 1;
        if (end < s.length() && s.charAt(end) == '(') {
            for (int depth = 0; end < s.length(); ) {
                char c = s.charAt(end++);
                if (c == '(') depth++;
                else if (c == ')' && --depth == 0) break;
            }
        } else {
            while (end < s.length() && isNameChar(s.charAt(end))) end++;
        }
        while (end < s.length() && s.charAt(end) == '\'') end++;

        return op.apply(s.substring(start, opIndex), s.substring(opIndex + 1, end),
                s.substring(0, start), s.substring(end));
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /** Binary digits needed to write n, at least 1. */
    public static int bitsFor(int n) {
        int bits = 1;
        while ((n >> bits) > 0) bits++;
        return bits;
    }

    /** Non-empty, every character a digit of the base (either case), at most one '.'. */
    public static boolean isValidNumber(String num, int base) {
        if (num == null || num.isEmpty()) {
            return false;
        }
        boolean point = false;
        for (char c : num.toCharArray()) {
            if (c == '.') {
                if (point) return false;
                point = true;
            } else {
                int d = DIGITS.indexOf(Character.toUpperCase(c));
                if (d < 0 || d >= base) return false;
            }
        }
        return true;
    }

    public static boolean isValidNumber(String num, String base) {
        return isValidNumber(num, Integer.parseInt(base));
    }

    /** Integer conversion with an optional leading '-'; throws on bad digits or bases. */
    public static String convertBase(String num, int from, int to) {
        if (to < Character.MIN_RADIX || to > Character.MAX_RADIX) {
            throw new NumberFormatException("Invalid base " + to);
        }
        return new BigInteger(num, from).toString(to).toUpperCase();
    }

    public static String convertBase(String num, String from, String to) {
        return convertBase(num, Integer.parseInt(from), Integer.parseInt(to));
    }

    public static String binaryToGray(String binary) {
        StringBuilder gray = new StringBuilder();
        for (int i = 0; i < binary.length(); i++) {
            gray.append(i == 0 ? binary.charAt(0) : (binary.charAt(i) == binary.charAt(i - 1) ? '0' : '1'));
        }
        return gray.toString();
    }

    public static String grayToBinary(String gray) {
        StringBuilder binary = new StringBuilder();
        for (int i = 0; i < gray.length(); i++) {
            binary.append(i == 0 ? gray.charAt(0) : (gray.charAt(i) == binary.charAt(i - 1) ? '0' : '1'));
        }
        return binary.toString();
    }

    /** (r-1)'s complement: each digit d becomes r-1-d; a point stays in place. */
    public static String rMinusOneComplement(String num, String base) {
        int r = Integer.parseInt(base);
        StringBuilder out = new StringBuilder();
        for (char c : num.toCharArray()) {
            out.append(c == '.' ? '.' : DIGITS.charAt(r - 1 - DIGITS.indexOf(Character.toUpperCase(c))));
        }
        return out.toString();
    }

    /** r's complement: the (r-1)'s complement plus one in the last place, carry out dropped. */
    public static String rComplement(String num, String base) {
        int r = Integer.parseInt(base);
        char[] digits = rMinusOneComplement(num, base).toCharArray();
        for (int i = digits.length - 1; i >= 0; i--) {
            if (digits[i] == '.') continue;
            int d = DIGITS.indexOf(digits[i]) + 1;
            digits[i] = DIGITS.charAt(d % r);
            if (d < r) break;
        }
        return new String(digits);
    }

    /**
     * One decimal value in four forms: 0 decimal, 1 Excess-3, 2 8421, 3 2421; codes are 4 bits
     * per decimal digit in space-separated groups. Null when the text is not valid for its field.
     */
    public static String[] convertCodes(int field, String text) {
        String input = text.replace(" ", "");
        StringBuilder decimal = new StringBuilder();
        if (field == 0) {
            if (!input.matches("[0-9]+")) return null;
            decimal.append(input);
        } else {
            if (input.isEmpty() || input.length() % 4 != 0) return null;
            for (int i = 0; i < input.length(); i += 4) {
                int digit = Arrays.asList(CODES[field]).indexOf(input.substring(i, i + 4));
                if (digit < 0) return null;
                decimal.append(digit);
            }
        }
        String[] result = {decimal.toString(), "", "", ""};
        for (int f = 1; f < 4; f++) {
            StringBuilder code = new StringBuilder();
            for (char c : result[0].toCharArray()) {
                if (code.length() != 0) code.append(' ');
                code.append(CODES[f][c - '0']);
            }
            result[f] = code.toString();
        }
        return result;
    }

    /**
     * Removes whitespace and ends the text with NUL: the lexers take a trailing name or number only
     * before an operator or NUL.
     */
    public static String normalizeExpression(String expression) {
        return expression.replaceAll("\\s", "") + '\0';
    }
}
