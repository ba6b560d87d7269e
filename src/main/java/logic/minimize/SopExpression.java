package logic.minimize;

import java.util.ArrayList;

/**
 * A sum of products such as "A.B' + C" split into its products and literals; spaces are ignored.
 */
public class SopExpression {

    public ArrayList<Product> products = new ArrayList<>();

    public SopExpression(String sop) {
        for (String term : sop.replaceAll("\\s", "").split("\\+")) {
            Product product = new Product();
            for (String factor : term.split("\\.")) {
                product.literals.add(new Literal(factor));
            }
            products.add(product);
        }
    }

    public static class Product {
        public ArrayList<Literal> literals = new ArrayList<>();
    }

    public static class Literal {
        public String name;
        public boolean negated;

        Literal(String text) {
            negated = text.endsWith("'");
            name = negated ? text.substring(0, text.length() - 1) : text;
        }
    }
}
