// Stand-in for the I/O library's BufferedSource (j.e_2).
package j;

import java.nio.charset.Charset;

public interface e_2 extends s {
    /** readString(charset): all remaining bytes decoded. */
    String K0(Charset charset);

    /** rangeEquals(0, prefix): whether the remaining bytes start with prefix; nothing is consumed. */
    boolean startsWith(byte[] prefix);

    /** skip(byteCount) */
    void skip(long byteCount);
}
