package com.obnefen.eas.web.b;

import com.obnefen.util.A;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.Category;

/**
 * Enhanced implementation of JspWriter. Buffering is optional, but the default
 * is 8kB. flush() may be called at any time and thus all headers must be
 * created before the response body is written. The <code>autoFlush</code> of
 * the superclass decides whether a full buffer is flushed or causes an
 * overflow error.
 */
public class BufferedJspWriter extends JspWriter {
	private static final Category log = Category.getInstance(BufferedJspWriter.class.getName());

	protected Writer out;
	protected HttpServletResponse response;

	protected char[] buffer;
	protected int bufferCount;
	protected int bufferSize = 4096;

	protected static final int DEFAULT_BUFFER_SIZE = 8192;

	boolean flushed;
	boolean closed = false;

	static String NL = System.getProperty("line.separator");

	/**
	 * Writes to the response's writer, which is fetched lazily on first output so headers can
	 * still be set until then.
	 */
	public BufferedJspWriter(int bufferSize, boolean autoFlush, HttpServletResponse response) throws IOException {
		super(bufferSize, autoFlush);

		this.response = response;
		init(bufferSize, autoFlush);
	}

	/**
	 * Writes into another JspWriter; close() then does not flush, since response is null.
	 */
	public BufferedJspWriter(int bufferSize, boolean autoFlush, JspWriter out) throws IOException {
		super(bufferSize, autoFlush);

		this.out = out;
		init(bufferSize, autoFlush);
	}

	/**
	 * Initialize the writer.
	 */
	private void init(final int bufferSize, final boolean autoFlush) {
		// NO_BUFFER leaves bufferSize 0 and buffer null, which every write path checks to go
		// straight to out.
		if (bufferSize == NO_BUFFER) {
			this.bufferSize = bufferSize;
			this.buffer = null;
		} else if (bufferSize == DEFAULT_BUFFER) {
			this.bufferSize = DEFAULT_BUFFER_SIZE;
			this.buffer = A.allocCharArray(DEFAULT_BUFFER_SIZE, this);
		} else if (bufferSize == UNBOUNDED_BUFFER) {
			// UNBOUNDED_BUFFER is capped at ten times the default, 81920 chars, so it can still
			// fill and overflow.
			this.bufferSize = DEFAULT_BUFFER_SIZE * 10;
			this.buffer = A.allocCharArray(DEFAULT_BUFFER_SIZE * 10, this);
		} else if (bufferSize < 0) {
			throw new IllegalArgumentException("Illegal buffer size: " + bufferSize);
		} else {
			this.bufferSize = bufferSize;
			this.buffer = A.allocCharArray(bufferSize, this);
		}

		bufferCount = 0;
	}

	/**
	 * Ensure the output stream is initialized.
	 */
	protected void initOut() throws IOException {
		if (log.isDebugEnabled())
			log.debug("initOut(), out=" + out);

		// Got out into an initialized state?
		if (out == null) {
			// Delegate the flush to next lower.
			flushed = true;

			out = response.getWriter();

			if (log.isDebugEnabled())
				log.debug("initOut(), new out=" + out);
		}
	}

	/**
	 * Low level flush that does not flush the downstream.
	 */
	protected final void flushBuffer() throws IOException {
		if (log.isDebugEnabled())
			log.debug("flushBuffer()");

		// Nothing to be done.
		if (bufferCount == 0)
			return;

		// No buffer, so nothing to flush.
		if (bufferSize == 0 || buffer == null) {
			return;
		}

		initOut();
		out.write(buffer, 0, bufferCount);
		bufferCount = 0;
	}

	/**
	 * Write a single char.
	 */
	public void write(int c) throws IOException {
		if (log.isDebugEnabled())
			log.debug("write(int c)");

		// Early exit with exception if stream is closed.
		if (closed)
			throw new IOException("JspWriter is closed");

		// No buffer so write directly.
		if (bufferSize == 0) {
			initOut();
			out.write(c);
		} else {
			// The flush happens before storing, so a full buffer is written out only when another
			// char arrives.
			if (bufferCount >= bufferSize) {
				if (autoFlush)
					flushBuffer();
				else
					throw new IOException("JSP ERROR, buffer overflow");
			}

			buffer[bufferCount++] = (char) c;
		}
	}

	/**
	 * Write a section of a character array to the stream.
	 */
	public void write(char cbuf[], int off, int len) throws IOException {
		int b = off, t = off + len;

		if (log.isDebugEnabled())
			log.debug("write(char buf[], int offset, int length)");

		// Early exit with exception if stream is closed.
		if (closed)
			throw new IOException("JspWriter is closed");

		// No buffer so write directly.
		if (bufferSize == 0) {
			initOut();
			out.write(cbuf, off, len);
			return;
		}

		// Bounds are checked only on the buffered path; the unbuffered path leaves that to out.
		if ((off < 0) || (off > cbuf.length) || (len < 0) || ((off + len) > cbuf.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return;
		}

		// If the request length exceeds the size of the output buffer, flush
		// the buffer and then write the data directly. In this way buffered
		// streams will cascade harmlessly.
		if (len >= bufferSize) {
			if (autoFlush) {
				flushBuffer();

				initOut();
				out.write(cbuf, off, len);
				return;
			} else
				throw new IOException("JSP ERROR, buffer overflow");
		}

		while (b < t) {
			// Copies as much as fits: with bufferSize 8192, bufferCount 8000 and 500 chars left,
			// 192 are copied, the buffer flushes, then 308 follow.
			int d = bufferSize - bufferCount < t - b ? bufferSize - bufferCount : t - b;
			System.arraycopy(cbuf, b, buffer, bufferCount, d);
			b += d;
			bufferCount += d;

			if (bufferCount >= bufferSize) {
				if (autoFlush)
					flushBuffer();
				else
					throw new IOException("JSP ERROR, buffer overflow");
			}
		}
	}

	/**
	 * Write an array of characters.
	 */
	public void write(char buf[]) throws IOException {
		if (log.isDebugEnabled())
			log.debug("write(char buf[])");
		write(buf, 0, buf.length);
	}

	/**
	 * Write a portion of a String.
	 */
	public void write(String s, int off, int len) throws IOException {
		int b = off, t = off + len;

		if (log.isDebugEnabled())
			log.debug("write(String s, " + off + ", " + len + "):" + out);

		// Early exit with exception if stream is closed.
		if (closed)
			throw new IOException("JspWriter is closed");

		// No buffer so write directly.
		if (bufferSize == 0) {
			initOut();
			out.write(s, off, len);
			return;
		}

		// Unlike the char array form, large strings are always split through the buffer and never
		// bypass it.
		while (b < t) {
			int d = bufferSize - bufferCount < t - b ? bufferSize - bufferCount : t - b;
			s.getChars(b, b + d, buffer, bufferCount);
			b += d;
			bufferCount += d;
			if (bufferCount >= bufferSize) {
				if (autoFlush)
					flushBuffer();
				else
					throw new IOException("JSP ERROR, buffer overflow");
			}
		}
	}

	/**
	 * Write a string.
	 */
	public void write(String s) throws IOException {
		if (log.isDebugEnabled())
			log.debug("write(String s):" + this);
		write(s, 0, s.length());
	}

	/**
	 * Write a line separator. The line separator string is defined by the system
	 * property line.separator, and is not necessarily a single newline ('\n')
	 * character.
	 */
	public void newLine() throws IOException {
		write(NL);
	}

	/** Print a boolean value. */
	public void print(boolean b) throws IOException {
		write(b ? "true" : "false");
	}

	/** Print a character. */
	public void print(char c) throws IOException {
		write(String.valueOf(c));
	}

	/** Print an integer. */
	public void print(int i) throws IOException {
		write(String.valueOf(i));
	}

	/** Print a long integer. */
	public void print(long l) throws IOException {
		write(String.valueOf(l));
	}

	/** Print a floating point number. */
	public void print(float f) throws IOException {
		write(String.valueOf(f));
	}

	/** Print a double precision floating point number. */
	public void print(double d) throws IOException {
		write(String.valueOf(d));
	}

	/** Print an array of characters. */
	public void print(char s[]) throws IOException {
		write(s);
	}

	/** Print a string. */
	public void print(String s) throws IOException {
		if (s == null)
			s = "null";

		write(s);
	}

	/** Print an object. */
	public void print(Object obj) throws IOException {
		write(String.valueOf(obj));
	}

	/**
	 * Terminate the current line.
	 */
	public void println() throws IOException {
		newLine();
	}

	/** Print a boolean followed by a newline character. */
	public void println(boolean x) throws IOException {
		print(x);
		println();
	}

	/** Print a character followed by a newline character. */
	public void println(char x) throws IOException {
		print(x);
		println();
	}

	/** Print an integer followed by a newline character. */
	public void println(int x) throws IOException {
		print(x);
		println();
	}

	/** Print a long integer followed by a newline character. */
	public void println(long x) throws IOException {
		print(x);
		println();
	}

	/** Print a float followed by a newline character. */
	public void println(float x) throws IOException {
		print(x);
		println();
	}

	/** Print a double followed by a newline character. */
	public void println(double x) throws IOException {
		print(x);
		println();
	}

	/** Print an array of chars followed by a newline character. */
	public void println(char x[]) throws IOException {
		print(x);
		println();
	}

	/** Print a String followed by a newline character. */
	public void println(String x) throws IOException {
		print(x);
		println();
	}

	/** Print an Object followed by a newline character. */
	public void println(Object x) throws IOException {
		print(x);
		println();
	}

	/**
	 * Clear the output buffer.
	 *
	 * @exception IOException
	 *                if the output buffer has already been flushed.
	 */
	public void clear() throws IOException {
		if (log.isDebugEnabled())
			log.debug("clear()", new Exception());
		// Once output has reached the response it cannot be withdrawn, so clearing then is an
		// error.
		if (flushed)
			throw new IOException("Attempt to clear flushed buffer");
		if (bufferSize == 0)
			throw new IllegalStateException("Clear when bufferSize = 0");
		bufferCount = 0;
	}

	/** Clear the output buffer, even if it has been flushed. */
	public void clearBuffer() throws IOException {
		if (log.isDebugEnabled())
			log.debug("clearBuffer()");
		if (bufferSize == 0)
			throw new IllegalStateException("Clear when bufferSize = 0");
		bufferCount = 0;
	}

	/** Flush stream. */
	public void flush() throws IOException {
		if (log.isDebugEnabled())
			log.debug("flush()");

		// Early exit with exception if stream is closed.
		if (closed)
			throw new IOException("JspWriter is closed");

		flushBuffer();
		if (out != null)
			out.flush();
	}

	public void close() throws IOException {
		if (log.isDebugEnabled())
			log.debug("close()");
		closed = true;
		// A nested writer keeps its buffer on close; only a response-backed writer flushes, and it
		// does not flush out itself.
		if (response == null)
			return;

		flushBuffer();
		out = null; // Once closed is set, the field is useless and
		// cleared to help w/garbage collection
	}

	public int getRemaining() {
		return bufferSize - bufferCount;
	}

	/**
	 * Returns the buffer to the pool it came from; the writer must not be written to afterwards.
	 */
	void release() {
		if (buffer != null) {
			A.release(buffer);
			buffer = null;
		}
	}
}
