// Stand-in for the HTTP library's internal utilities (i.f0.c_2), as used by i.a0 and i.c0.
package i.f0;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class c_2 {

    /** The default charset, UTF-8. */
    public static final Charset i_4 = StandardCharsets.UTF_8;

    private c_2() {
    }

    /** checkOffsetAndCount */
    public static void f(long arrayLength, long offset, long count) {
        if (offset < 0 || count < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /** closeQuietly: null is allowed; runtime exceptions still propagate. */
    public static void g(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception ignored) {
                // closing quietly
            }
        }
    }

    /**
     * bomAwareCharset: a UTF-8, UTF-16BE or UTF-16LE byte-order mark at the start of source is
     * skipped and gives the charset to decode with; without one, charset is used.
     */
    public static Charset c(j.e_2 source, Charset charset) {
        Charset[] charsets = {StandardCharsets.UTF_8, StandardCharsets.UTF_16BE, StandardCharsets.UTF_16LE};
        byte[][] marks = {{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, {(byte) 0xFE, (byte) 0xFF}, {(byte) 0xFF, (byte) 0xFE}};
        for (int k = 0; k < marks.length; k++) {
            if (source.startsWith(marks[k])) {
                source.skip(marks[k].length);
                return charsets[k];
            }
        }
        return charset;
    }
}
