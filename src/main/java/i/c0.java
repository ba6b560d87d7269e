package i;

import java.io.Closeable;
import java.nio.charset.Charset;

import i.f0.c_2;

/** A response body read from a source. */
public abstract class c0 implements Closeable {

  /** Returns the content type of this body. */
  public abstract u v();

  /** Returns the content length of this body. */
  public abstract long u();

  /** Returns the charset of the content type, or the default charset if absent. */
  private Charset t() {
    u contentType = v();
    // Without a content type, the default charset is used.
    return contentType != null ? contentType.b(c_2.i_4) : c_2.i_4;
  }

  /**
   * Returns the source this body is read from.
   */
  public abstract j.e_2 y();


  /**
   * Returns a new response body that reads {@code content} from a buffer.
   */
  public static c0 x(u contentType, byte[] content) {
    j.c_2 buffer = new j.c_2();
    buffer.A0(content);
    // The content length is the array length, and the bytes are served from a fresh buffer.
    return w(contentType, content.length, buffer);
  }

  /**
   * Returns a new response body backed by {@code source}.
   */
  public static c0 w(final u contentType, final long contentLength,
                                    final j.e_2 source) {
    // A null source fails here, when the body is created, not on the first read.
    if (source == null) throw new NullPointerException("source == null");
    return new c0() {
      @Override
      public u v() {
        return contentType;
      }

      @Override
      public long u() {
        return contentLength;
      }

      @Override
      public j.e_2 y() {
        return source;
      }
    };
  }

  @Override
  public void close() {
    // Closes whatever source y returns.
    c_2.g(y());
  }

  /**
   * Reads the whole body as a string and closes the source afterwards.
   */
  public final String z() {
    j.e_2 source = y();
    try {
      // The source is closed in the finally block even when reading throws.
      return source.K0(c_2.c(source, t()));
    } finally {
      c_2.g(source);
    }
  }
}
