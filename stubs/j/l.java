// Stand-in for the I/O library's Okio-style factory (j.l).
package j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class l {

    private l() {
    }

    /** source(file) */
    public static s j(File file) throws FileNotFoundException {
        final InputStream in = new FileInputStream(file);
        return new s() {
            @Override
            public long read(c_2 sink, long byteCount) throws IOException {
                byte[] chunk = new byte[(int) Math.min(byteCount, 8192)];
                int count = in.read(chunk);
                if (count == -1) {
                    return -1;
                }
                sink.d(chunk, 0, count);
                return count;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
