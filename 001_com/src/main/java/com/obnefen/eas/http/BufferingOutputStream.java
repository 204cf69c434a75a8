/*
 * Collects bytes and strings in a growable in-memory byte array and sends them to a separately set
 * target stream only when flush is called. Callers set the target with setOutputStream, write
 * through print or the write methods, then flush, and call reset to empty the buffer for reuse,
 * since flush leaves the buffered bytes in place.
 */
package com.obnefen.eas.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import org.apache.log4j.Category;

class BufferingOutputStream extends OutputStream {
	static final Category log = Category.getInstance(BufferingOutputStream.class);

	/**
	 * The buffer starts at 512 bytes and grows in multiples of 256 whenever a write needs more
	 * room than is free.
	 */
	static final int INITIAL_BUFFER_SIZE = 512;
	static final int BUFFER_INCREMENT = 256;

	private OutputStream outputStream;
	private byte[] buffer;
	/**
	 * Index one past the last buffered byte, which is also the count of bytes waiting to be
	 * flushed.
	 */
	private int bufEnd;
	/**
	 * Scratch array for print, reused across calls and replaced only when a longer string arrives.
	 */
	private char[] charBuf = new char[INITIAL_BUFFER_SIZE];

	BufferingOutputStream() {
		allocate(INITIAL_BUFFER_SIZE);
	}

	void reset() {
		bufEnd = 0;
		return;
	}

	void setOutputStream(OutputStream stream) {
		outputStream = stream;
		return;
	}

	OutputStream getOutputStream() {
		return outputStream;
	}

	void print(String str) {
		int strLength = str.length();
		if (strLength > freeCapacity()) {
			reallocate(takenCapacity() + strLength);
		}

		if (strLength > charBuf.length) {
			charBuf = new char[strLength];
		}

		// Each character is truncated to its low byte
		str.getChars(0, strLength, charBuf, 0);

		for (int k = 0; k < strLength; ++k) {
			buffer[bufEnd++] = (byte) charBuf[k];
		}
	}

	int freeCapacity() {
		return buffer.length - bufEnd;
	}

	int takenCapacity() {
		return bufEnd;
	}

	public void write(int i) {
		if (log.isDebugEnabled()) {
			log.debug("write '" + (char) i + "'");
		}
		if (freeCapacity() < 1) {
			reallocate(takenCapacity() + 1);
		}

		buffer[bufEnd++] = (byte) i;
		return;
	}

	public void write(byte[] bytes, int offset, int length) throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("write \"" + new String(bytes, offset, length) + "\"");
		}

		if (length > freeCapacity()) {

			reallocate(takenCapacity() + length);
		}

		System.arraycopy(bytes, offset, buffer, bufEnd, length);
		bufEnd += length;
		return;
	}

	public void flush() throws IOException {
		int byteCount;
		// Loops until every buffered byte is written; an interrupted write advances pos only by
		// the bytes it reported, so a zero count retries the same range.
		for (int pos = 0; pos < bufEnd; pos += byteCount) {
			byteCount = bufEnd - pos;
			try {
				if (log.isDebugEnabled()) {
					log.debug("flushing " + byteCount + " bytes: [" + new String(buffer, pos, byteCount) + "]");
				}
				outputStream.write(buffer, pos, byteCount);
			} catch (InterruptedIOException e) {
				byteCount = e.bytesTransferred;
			}
		}
		return;
	}

	// Allocate a new buffer of the requested capacity
	void allocate(int requestedCapacity) {
		buffer = new byte[requestedCapacity];
		return;
	}

	// Increment allocated buffer capacity to accommodate a minimum buffer capacity
	void reallocate(int requestedCapacity) {
		// Rounds up to the next multiple of 256 strictly above the request: 600 gives (1 + 2) *
		// 256 = 768, and exactly 512 also gives 768.
		int capacity = (1 + requestedCapacity / BUFFER_INCREMENT) * BUFFER_INCREMENT;
		if (log.isDebugEnabled()) {
			log.debug("reallocate, requested size: " + requestedCapacity + ", " + "allocated size: " + capacity);
		}

		byte[] newBuffer = new byte[capacity];
		System.arraycopy(buffer, 0, newBuffer, 0, bufEnd);
		buffer = newBuffer;
		return;
	}

}
