package i;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

import static java.nio.charset.StandardCharsets.UTF_8;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

/** A response body read from a source. */
public abstract class ResponseBody implements Closeable {

  /** Returns the content type of this body. */
  public abstract MediaType contentType();

  /** Returns the content length of this body. */
  public abstract long contentLength();

  /** Returns the charset of the content type, or the default charset if absent. */
  private Charset charset() {
    MediaType contentType = contentType();
    // Without a content type, the default charset is used.
    return contentType != null ? contentType.charset(UTF_8) : UTF_8;
  }

  /**
   * Returns the source this body is read from.
   */
  public abstract BufferedSource source();


  /**
   * Returns a new response body that reads {@code content} from a buffer.
   */
  public static ResponseBody create(MediaType contentType, byte[] content) {
    Buffer buffer = new Buffer();
    buffer.write(content);
    // The content length is the array length, and the bytes are served from a fresh buffer.
    return create(contentType, content.length, buffer);
  }

  /**
   * Returns a new response body backed by {@code source}.
   */
  public static ResponseBody create(final MediaType contentType, final long contentLength,
                                    final BufferedSource source) {
    // A null source fails here, when the body is created, not on the first read.
    if (source == null) throw new NullPointerException("source == null");
    return new ResponseBody() {
      @Override
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        return contentLength;
      }

      @Override
      public BufferedSource source() {
        return source;
      }
    };
  }

  @Override
  public void close() {
    // Closes whatever source() returns.
    Util.closeQuietly(source());
  }

  /**
   * Reads the whole body as a string and closes the source afterwards.
   */
  public final String string() throws IOException {
    BufferedSource source = source();
    try {
      // The source is closed in the finally block even when reading throws.
      return source.readString(Util.bomAwareCharset(source, charset()));
    } finally {
      Util.closeQuietly(source);
    }
  }
}
