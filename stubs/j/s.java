// Stand-in for the I/O library's Source (j.s): a stream of bytes that can be read into a buffer.
package j;

import java.io.Closeable;
import java.io.IOException;

public interface s extends Closeable {
    /** Moves up to byteCount bytes into sink; -1 when exhausted. */
    long read(c_2 sink, long byteCount) throws IOException;
}
