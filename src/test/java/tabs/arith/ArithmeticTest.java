package tabs.arith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import logic.minimize.BaseUtils;
import parser2.Lexer;
import parser2.Parser;
import parser2.Token;

public class ArithmeticTest {

    /** The arithmetic screen's path: normalize, lex, parse to postfix, evaluate. */
    private static ArrayList<String> postfix(String input) {
        Lexer lexer = new ArithmeticLexer();
        Parser converter = new ArithmeticParserTable();
        ArrayList<Token> tokens = lexer.tokenize(BaseUtils.normalizeExpression(input).toCharArray());
        return tokens == null ? null : converter.parse(tokens);
    }

    private static ArithmeticEvaluator evaluator;

    private static String eval(String input, int base) {
        evaluator = new ArithmeticEvaluator();
        return evaluator.evaluate(postfix(input), base);
    }

    @Test
    public void evaluatesInBaseWithPrecedenceAndUnaryMinus() {
        assertEquals("14", eval("A + 5*2", 16));
        assertEquals("3", eval("-(7-10)", 10));
        assertEquals("-11", eval("1-100", 2));
    }

    @Test
    public void reportsSyntaxAndEvaluationErrors() {
        assertNull(postfix("1+"));
        assertNull(postfix("1$2"));
        assertNull(eval("1/0", 10));
        assertEquals(ArithmeticEvaluator.errorDivideByZero, evaluator.getErrorCode());
        assertNull(eval("12", 2));
        assertEquals(ArithmeticEvaluator.errorInvalidNumber, evaluator.getErrorCode());
    }
}
