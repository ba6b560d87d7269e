package i;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RequestResponseBodyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void responseBodyReadsItsTextBack() {
        byte[] bytes = "A.B' + C".getBytes(StandardCharsets.UTF_8);

        assertEquals("A.B' + C", c0.x(u.d("text/plain; charset=utf-8"), bytes).z());
        assertEquals("A.B' + C", c0.x(null, bytes).z());
        // A byte-order mark is skipped and names the charset, whatever the type says.
        assertEquals("K-map", c0.x(null, "\uFEFFK-map".getBytes(StandardCharsets.UTF_8)).z());
        assertEquals("K-map", c0.x(u.d("text/plain; charset=utf-8"), "\uFEFFK-map".getBytes(StandardCharsets.UTF_16LE)).z());
    }

    @Test
    public void textRequestBodyDeclaresUtf8AndItsByteLength() {
        a0 body = a0.d(u.d("text/plain"), "A·B");

        assertEquals("text/plain; charset=utf-8", body.b().toString());
        assertEquals(4, body.a());
    }

    @Test
    public void fileRequestBodyReportsLengthAndWritesTheFile() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "minterms 1,3,5".getBytes(StandardCharsets.UTF_8));
        a0 body = a0.c(u.d("text/plain"), file);
        j.c_2 sink = new j.c_2();

        body.g(sink);

        assertEquals(14, body.a());
        assertEquals("minterms 1,3,5", sink.K0(StandardCharsets.UTF_8));
    }
}
