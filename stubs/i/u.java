// Stand-in for the HTTP library's media type (i.u): "type/subtype; charset=x", as used by i.a0 and i.c0.
package i;

import java.nio.charset.Charset;
import java.util.Locale;

public final class u {

    private final String text;
    private final String charset;

    private u(String text, String charset) {
        this.text = text;
        this.charset = charset;
    }

    /** parse(text): null when text is not "type/subtype" followed by optional "; name=value" parameters. */
    public static u d(String text) {
        String[] parts = text.split(";");
        if (!parts[0].trim().matches("[^\\s/]+/[^\\s/]+")) {
            return null;
        }
        String charset = null;
        for (int k = 1; k < parts.length; k++) {
            String parameter = parts[k].trim();
            if (parameter.toLowerCase(Locale.US).startsWith("charset=")) {
                charset = parameter.substring("charset=".length()).replace("\"", "");
            }
        }
        return new u(text, charset);
    }

    /** charset(): the charset parameter, or null when absent or not supported. */
    public Charset a() {
        return b(null);
    }

    /** charset(defaultValue) */
    public Charset b(Charset defaultValue) {
        try {
            return charset != null ? Charset.forName(charset) : defaultValue;
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
