package i;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import static java.nio.charset.StandardCharsets.UTF_8;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** A request body with a content type and a length that writes itself to a sink. */
public abstract class RequestBody {
  /**
   * Returns a new request body that transmits {@code file}, using the file's length as its length.
   * @param file The file to upload
   */
  public static RequestBody create(final MediaType contentType, final File file) {
    // A null file fails here, when the body is created, not later when it is written.
    if (file == null) throw new NullPointerException("file == null");

    return new RequestBody() {
      @Override public MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // The length is read from the file on each call, not once at creation.
        return file.length();
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        // Starts as null so the finally block still runs with null if opening the file throws.
        Source source = null;
        try {
          source = Okio.source(file);
          sink.writeAll(source);
        } finally {
          Util.closeQuietly(source);
        }
      }
    };
  }

  /**
   * Returns a new request body that transmits {@code content}. If {@code contentType} is non-null
   * and lacks a charset, this will use UTF-8.
   */
  public static RequestBody create(MediaType contentType, String content) {
    Charset charset = UTF_8;
    // With a null content type, the default charset is used and the type stays null.
    if (contentType != null) {
      charset = contentType.charset();
      if (charset == null) {
        charset = UTF_8;
        // A type without a charset gets "; charset=utf-8" appended, so the declared charset
        // matches the one used to encode the bytes. Example: "text/plain" becomes "text/plain;
        // charset=utf-8".
        contentType = MediaType.parse(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return create(contentType, bytes);
  }

  /** Returns a new request body that transmits {@code bytes}. */
  public static RequestBody create(MediaType contentType, byte[] bytes) {
    return create(contentType, bytes, 0, bytes.length);
  }

  /** Returns a new request body that transmits {@code byteCount} bytes of {@code content} from {@code offset}. */
  public static RequestBody create(final MediaType contentType, final byte[] content, final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody() {
      @Override public MediaType contentType() {
        return contentType;
      }

      @Override public long contentLength() {
        // The length is byteCount, not the length of the whole array.
        return byteCount;
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        // The array is held by reference and not copied here, so changes made to it after creation
        // are written out.
        sink.write(content, offset, byteCount);
      }
    };
  }

  /**
   * Returns the content type of this body.
   */
  public abstract MediaType contentType();

  /**
   * Returns the number of bytes that will be written to the sink.
   */
  public abstract long contentLength();

  /**
   * Writes the content of this request to {@code sink}.
   */
  public abstract void writeTo(BufferedSink sink) throws IOException;
}
