// Stand-in for the I/O library's BufferedSink (j.d_2).
package j;

import java.io.IOException;

public interface d_2 {
    /** writeAll(source): the number of bytes read from source. */
    long H(s source) throws IOException;

    /** write(source, offset, byteCount) */
    d_2 d(byte[] source, int offset, int byteCount) throws IOException;
}
