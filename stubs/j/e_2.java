// Stand-in for the I/O library's BufferedSource (j.e_2).
package j;

import java.nio.charset.Charset;

public interface e_2 extends s {
    /** readString(charset): all remaining bytes decoded. */
    String K0(Charset charset);
}
