package com.obnefen.eas.e;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Category;

/** A Reader subtype that reads from an InputStream.
 *
 * Until an encoding is explicitly set, the characters read
 * will be lower 8 bit of the bytes in the stream.
 *
 * When setEncoding is called, character set interpretation is delegated
 * to an InputStreamReader
 */
public class SourceReader extends Reader {

  InputStream inputStream;
  InputStreamReader reader;
  String encoding = null;


  SourceReader(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public void setEncoding(String encoding)
    throws UnsupportedEncodingException
  {
    // Once a reader exists, a repeat call with the same name (case ignored) does nothing and a
    // different name throws. The byte stream is already wrapped by the first reader.
    if (reader!=null) {
      if (!this.encoding.equalsIgnoreCase(encoding)) {
        throw new IllegalStateException("Encoding already set");
      }
      return;
    }
    // An unsupported name throws here, before either field changes, so the reader stays in byte
    // mode.
    reader = new InputStreamReader(inputStream, encoding);
    this.encoding = encoding;
  }



  public String getEncoding()
  {
    if (reader==null) {
      return null;
    }
    // This is the reader's own name for the charset, which may differ in spelling from the name
    // given to setEncoding.
    return reader.getEncoding();
  }

  public int read()
    throws IOException
  {
    if (reader==null) {
      return inputStream.read();
    }
    return reader.read();
  }

  public int read(char[] buf, int off, int len)
    throws IOException
  {
    if (reader==null) {
      byte[] tmp = new byte[len];
      int n = inputStream.read(tmp, 0, len);
      for (int i=0; i<n; i++) {
        buf[off+i] = (char) (tmp[i] & 0xff);
      }
      // At end of stream n is -1, so the loop copies nothing and -1 is passed on.
      return n;
    }
    return reader.read(buf, off, len);
  }


  /** Close the stream.
   *
   * @throws IOException
   */
  public void close()
    throws IOException
  {
    inputStream.close();
  }

  private static final Category log = Category.getInstance(SourceReader.class.getName());
}
