package i;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import i.f0.c_2;

/** A request body with a content type and a length that writes itself to a sink. */
public abstract class a0 {
  /**
   * Returns a new request body that transmits {@code file}, using the file's length as its length.
   * @param file The file to upload
   */
  public static a0 c(final u contentType, final File file) {
    // A null file fails here, when the body is created, not later when it is written.
    if (file == null) throw new NullPointerException("file == null");

    return new a0() {
      @Override public u b() {
        return contentType;
      }

      @Override public long a() {
        // The length is read from the file on each call, not once at creation.
        return file.length();
      }

      @Override public void g(j.d_2 sink) throws IOException {
        // Starts as null so the finally block still runs with null if opening the file throws.
        j.s source = null;
        try {
          source = j.l.j(file);
          sink.H(source);
        } finally {
          c_2.g(source);
        }
      }
    };
  }

  /**
   * Returns a new request body that transmits {@code content}. If {@code contentType} is non-null
   * and lacks a charset, this will use UTF-8.
   */
  public static a0 d(u contentType, String content) {
    Charset charset = c_2.i_4;
    // With a null content type, the default charset is used and the type stays null.
    if (contentType != null) {
      charset = contentType.a();
      if (charset == null) {
        charset = c_2.i_4;
        // A type without a charset gets "; charset=utf-8" appended, so the declared charset
        // matches the one used to encode the bytes. Example: "text/plain" becomes "text/plain;
        // charset=utf-8".
        contentType = u.d(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return e(contentType, bytes);
  }

  /** Returns a new request body that transmits {@code bytes}. */
  public static a0 e(u contentType, byte[] bytes) {
    return f(contentType, bytes, 0, bytes.length);
  }

  /** Returns a new request body that transmits {@code byteCount} bytes of {@code content} from {@code offset}. */
  public static a0 f(final u contentType, final byte[] content, final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    c_2.f(content.length, offset, byteCount);
    return new a0() {
      @Override public u b() {
        return contentType;
      }

      @Override public long a() {
        // The length is byteCount, not the length of the whole array.
        return byteCount;
      }

      @Override public void g(j.d_2 sink) throws IOException {
        // The array is held by reference and not copied here, so changes made to it after creation
        // are written out.
        sink.d(content, offset, byteCount);
      }
    };
  }

  /**
   * Returns the content type of this body.
   */
  public abstract u b();

  /**
   * Returns the number of bytes that will be written to the sink.
   */
  public abstract long a();

  /**
   * Writes the content of this request to {@code sink}.
   */
  public abstract void g(j.d_2 sink) throws IOException;
}
