// Stand-in for the I/O library's Buffer (j.c_2): bytes in memory, both a source and a sink.
package j;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class c_2 implements e_2, d_2 {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /** write(source) */
    public c_2 A0(byte[] source) {
        return d(source, 0, source.length);
    }

    @Override
    public c_2 d(byte[] source, int offset, int byteCount) {
        bytes.write(source, offset, byteCount);
        return this;
    }

    @Override
    public long H(s source) throws java.io.IOException {
        long total = 0;
        for (long count; (count = source.read(this, 8192)) != -1; ) {
            total += count;
        }
        return total;
    }

    @Override
    public long read(c_2 sink, long byteCount) {
        if (bytes.size() == 0) {
            return -1;
        }
        byte[] all = bytes.toByteArray();
        int count = (int) Math.min(byteCount, all.length);
        sink.d(all, 0, count);
        bytes.reset();
        bytes.write(all, count, all.length - count);
        return count;
    }

    @Override
    public String K0(Charset charset) {
        String text = new String(bytes.toByteArray(), charset);
        bytes.reset();
        return text;
    }

    @Override
    public boolean startsWith(byte[] prefix) {
        byte[] all = bytes.toByteArray();
        return all.length >= prefix.length && Arrays.equals(Arrays.copyOf(all, prefix.length), prefix);
    }

    @Override
    public void skip(long byteCount) {
        read(new c_2(), byteCount);
    }

    @Override
    public void close() {
    }
}
