/*
 * Checks the request and response body helpers against okhttp media types and okio buffers. It
 * reads response text under a declared charset, under no type and behind a byte-order mark. It
 * checks the content type and byte length a text request body reports. It writes a file-backed
 * request body into a buffer.
 */
package i;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okio.Buffer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RequestResponseBodyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void responseBodyReadsItsTextBack() throws Exception {
        byte[] bytes = "A.B' + C".getBytes(StandardCharsets.UTF_8);

        // The charset comes from the declared type.
        assertEquals("A.B' + C", ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), bytes).string());
        // With no media type the bytes are still read as UTF-8.
        assertEquals("A.B' + C", ResponseBody.create(null, bytes).string());
        // A byte-order mark is skipped and names the charset, whatever the type says.
        assertEquals("K-map", ResponseBody.create(null, "\uFEFFK-map".getBytes(StandardCharsets.UTF_8)).string());
        // The UTF-16LE mark overrides the declared UTF-8.
        assertEquals("K-map", ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), "\uFEFFK-map".getBytes(StandardCharsets.UTF_16LE)).string());
    }

    @Test
    public void textRequestBodyDeclaresUtf8AndItsByteLength() {
        // A text type with no charset gets charset=utf-8 added.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "A·B");

        assertEquals("text/plain; charset=utf-8", body.contentType().toString());
        // The middle dot takes two bytes in UTF-8, so A·B is 1+2+1 = 4 bytes.
        assertEquals(4, body.contentLength());
    }

    @Test
    public void fileRequestBodyReportsLengthAndWritesTheFile() throws Exception {
        File file = folder.newFile();
        // Fourteen ASCII bytes, so the length reported below is 14.
        Files.write(file.toPath(), "minterms 1,3,5".getBytes(StandardCharsets.UTF_8));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), file);
        Buffer sink = new Buffer();

        // Copies the file's bytes into the in-memory buffer read below.
        body.writeTo(sink);

        assertEquals(14, body.contentLength());
        assertEquals("minterms 1,3,5", sink.readString(StandardCharsets.UTF_8));
    }
}
