package com.obnefen.eas.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketException;

import javax.servlet.ServletOutputStream;

import org.apache.log4j.Category;

/**
 * Output stream for writing out response data for a connection.
 */
class ResponseOutputStream extends ServletOutputStream {
	static final Category log = Category.getInstance(ResponseOutputStream.class);
	/**
	 * Default size of the response buffer [ 8 Kb ]
	 */
	static final int BUFFER_SIZE = 8 * 1024;
	static final int PIGGY_BACK_HEADER_AND_CONTENT_THRESHOLD = 50;
	private ConnectionContext connectionContext;
	/**
	 * Response data buffer.
	 */
	private byte[] buffer;
	// number of bytes written (NOT including chunked encoding extra-bytes)
	private int bytesWritten;
	// content length, set by Content-Length header or setContentLength()
	private int contentLength;
	// index of next byte in buffer (and end of data in buffer)
	private int bufEnd;
	/**
	 * End of the usable buffer area, leaving room for the chunk epilog.
	 */
	private int bufferMax;
	/**
	 * Set once the stream has been closed. Further attempts to write to the
	 * stream are ignored.
	 */
	private boolean closed;
	// data has been flushed to the client
	private boolean isCommitted;
	/**
	 * <code>true</code> if user is invoking close()
	 */
	private boolean closing;
	// close has been invoked for this buffer
	private boolean closeCalled;
	private boolean contentWritten;
	/**
	 * <code>true</code> if we should write response header to
	 * stream when flush/close is invoked
	 */
	private boolean writeHeaders;
	// set for each connection
	private OutputStream outputStream;
	private boolean chunkedMessage;
	private boolean headRequest;
	// start of current chunked message in buffer
	private int messageStart;
	/**
	 * Temporary stream used for writing the response header.
	 */
	private ResponseOutputStream headerOutputStream;

	ResponseOutputStream(ConnectionContext connectionContext) {
		this.connectionContext = connectionContext;
	}

	/**
	 * Reset the stream for a new response.
	 */
	void init() {
		bytesWritten = 0;
		contentLength = -1;
		// start of first chunked message in buffer
		bufEnd = connectionContext.getEndpointHandler().maxChunkProlog();
		closed = false;
		isCommitted = false;
		closing = false;
		closeCalled = false;
		contentWritten = false;
		writeHeaders = true;
		chunkedMessage = false;
		// go back to the default buffer size if another size was set
		if (buffer != null && buffer.length != BUFFER_SIZE)
			releaseBuffer();
		if (buffer == null)
			allocBuffer(BUFFER_SIZE);
		messageStart = bufEnd;
	}

	void setOutputStream(OutputStream os) {
		this.outputStream = os;
	}

	OutputStream getOutputStream() {
		return outputStream;
	}

	void setWriteHeaders(boolean writeHeaders) {
		this.writeHeaders = writeHeaders;
	}

	void setHeadRequest(boolean b) {
		headRequest = b;
	}

	boolean isHeadRequest() {
		return headRequest;
	}

	/**
	 * Indicates whether data has been flushed to the client.
	 */
	boolean isCommitted() {
		return isCommitted;
	}

	/**
	 * Set to -1 if content-length is not available.
	 */
	int getContentLength() {
		return contentLength;
	}

	public void write(int b) throws IOException {
		if (closed)
			return;
		contentWritten = true;
		// bufferMax stops maxChunkEpilog bytes before the end of the buffer, so the buffer is
		// flushed before that reserved space is used.
		buffer[bufEnd++] = (byte) b;
		bytesWritten++;
		if (bufEnd == bufferMax)
			flush();
		// close if response is complete
		if (bytesWritten == contentLength)
			close();
	}

	public void write(byte[] b, int offset, int length) throws IOException {
		if (closed || length <= 0)
			return;
		contentWritten = true;
		if (contentLength != -1) {
			// Writes past a declared Content-Length are truncated without an error; a length of 0
			// still passes through the copy loop.
			if (length > contentLength - bytesWritten) {
				if (log.isDebugEnabled())
					log.debug("Attempt to write past content-length" + ", length: " + length
					    + ", contentLength: " + contentLength
					    + ", bytesWritten: " + bytesWritten);
				length = contentLength - bytesWritten;
			}
		}

		int l;

		// Counted before copying, so bytesWritten includes data still held in the buffer.
		bytesWritten += length;
		do {
			// Copies at most the free space, flushing whenever the buffer fills, so a write of any
			// size ends up as several buffer-sized pieces.
			if (length > freeCapacity())
				l = freeCapacity();
			else
				l = length;
			System.arraycopy(b, offset, buffer, bufEnd, l);
			length -= l;
			offset += l;
			bufEnd += l;
			if (freeCapacity() == 0)
				flush();
		}
		while (length != 0);
		// close if response is complete
		if (bytesWritten == contentLength)
			close();
	}

	void setChunkedMessage(boolean chunkedMessage) {
		this.chunkedMessage = chunkedMessage;
	}

	boolean isChunkedMessage() {
		if (log.isDebugEnabled())
			log.debug("isChunkedMessage: " + chunkedMessage);
		return chunkedMessage;
	}

	/**
	 * Returns size of buffer excluding chunk prolog and epilog.
	 */
	int getBufferSize() {
		return buffer.length
		    - connectionContext.getEndpointHandler().maxChunkProlog()
		    - connectionContext.getEndpointHandler().maxChunkEpilog();
	}

	/**
	 * Set buffer size, excluding chunk prolog and epilog.
	 */
	void setBufferSize(int bufferSize) {
		// The size can only change before any content has been written, since resizing discards
		// the buffer.
		if (contentWritten)
			throw new IllegalStateException("Buffer already in use");
		// The AJP handler keeps its fixed buffer size; only growth is honoured for other handlers,
		// never shrinking.
		if (connectionContext.getEndpointHandler() instanceof Ajp13Protocol) {
			if (log.isDebugEnabled())
				log.debug("setBufferSize() ignored for AJPv13 request");
		}
		else {
			if (bufferSize > buffer.length
			    - connectionContext.getEndpointHandler().maxChunkProlog()
			    - connectionContext.getEndpointHandler().maxChunkEpilog()) {
				releaseBuffer();
				allocBuffer(bufferSize
				    + connectionContext.getEndpointHandler().maxChunkProlog()
				    + connectionContext.getEndpointHandler().maxChunkEpilog());
			}
		}
	}

	void reset() {
		if (isCommitted)
			throw new IllegalStateException("Buffer already committed");
		// falls back to the default buffer size
		init();
	}

	/**
	 * @param length content length, must be >= 0
	 */
	void setContentLength(int length) {
		if (length < bytesWritten) {
			if (isCommitted) {
				if (log.isDebugEnabled())
					log.debug("Ignoring setContentLength - already committed");
				return;
			}
			if (log.isDebugEnabled())
				log.debug("Truncating buffer according to Content-Length");
			// Unflushed bytes beyond the new length are dropped from the end of the buffer.
			bufEnd -= (bytesWritten - length);
			bytesWritten = length;
		}
		contentLength = length;
	}

	int freeCapacity() {
		return bufferMax - bufEnd;
	}

	int takenCapacity() {
		return bufEnd - messageStart;
	}

	void prepareFlush() throws IOException {
		/*
		  If header has not yet been written, write header to stream
		  before writing data. Chunked output is used for HTTP/1.1
		  streams without specified content-length.
		*/
		if (!writeHeaders)
			return;
		// Cleared first so the header is written at most once per response.
		writeHeaders = false;
		// header is written before first body data
		if (headerOutputStream == null) {
			// A second stream instance is used so the header goes out in its own buffer, separate
			// from the body data.
			headerOutputStream = new ResponseOutputStream(connectionContext);
		}
		headerOutputStream.init();
		headerOutputStream.setWriteHeaders(false);
		headerOutputStream.setOutputStream(outputStream);
		if (contentLength == -1) {
			// If the first flush comes from close, the whole body is buffered and its length is
			// known, so chunking is skipped.
			if (closeCalled) {
				/*
				  On the last flush the full length is known,
				  so no chunked encoding is needed.
				*/
				contentLength = bytesWritten;
			}
			else if (connectionContext.getRequest().isProtocol(1, 1)) {
				if (log.isDebugEnabled())
					log.debug("Will use chunked transfer-encoding");
				chunkedMessage = true;
			}
		}
		/*
		  Invoke beforeWriteResponseHeader() to
		  update headers before transmission.
		*/
		if (connectionContext.getHTTPHandler() != null) {
			// Runs before the header is serialized so late header changes are still sent.
			connectionContext.getHTTPHandler().beforeWriteResponseHeader();
		}
		connectionContext.getEndpointHandler().writeResponseHeader(headerOutputStream, connectionContext);
		/*
		  Just write the headers for head requests.
		*/
		if (isHeadRequest()) {
			// A HEAD response sends only headers, and the buffered body is discarded.
			headerOutputStream.flush();
			closed = true;
			bufEnd = messageStart;
			return;
		}
		// piggyback small unchunked data to headers if header + data fit in the header buffer
		if (!chunkedMessage && takenCapacity() < PIGGY_BACK_HEADER_AND_CONTENT_THRESHOLD
		    && takenCapacity() <= headerOutputStream.freeCapacity()) {
			headerOutputStream.write(buffer, messageStart, bufEnd - messageStart);
			bufEnd = messageStart;
		}
		headerOutputStream.flush();
	}

	/**
	 * Send filled part of buffer to client.
	 */
	public void flush() throws IOException {
		if (closed)
			return;
		try {
			prepareFlush();
			// An empty buffer is not sent unless closing, when the chunk epilog must still go out.
			if (messageStart == bufEnd && !closing)
				return;
			int pos = messageStart;
			if (chunkedMessage) {
				// The prolog is written into the reserved space just before messageStart and
				// returns its length.
				int n = connectionContext.getEndpointHandler().writeChunkProlog(
				    buffer, messageStart, bufEnd, headerOutputStream == null);
				// step back over the chunk prolog written in front of the data
				pos -= n;

				// extend the data by the chunk epilog
				bufEnd += connectionContext.getEndpointHandler().writeChunkEpilog(
				    buffer, messageStart, bufEnd, closing,
				    headerOutputStream == null);
			}
			// write out data
			int l;
			while (pos < bufEnd) {
				l = bufEnd - pos;
				try {
					if (log.isDebugEnabled()) {
						log.debug("flushing " + l + " bytes: [" + (new String(buffer, pos, l)) + "]");
						log.debug("Wrote: \n" + com.obnefen.util.v.printArray(buffer, pos, l));
					}
					outputStream.write(buffer, pos, l);
				}
				catch (InterruptedIOException ex) {
					// After a timeout, only the bytes actually sent are skipped, and the remaining
					// bytes are retried.
					l = ex.bytesTransferred;
				}
				pos += l;
			}
		}
		finally {
			contentWritten = true;
			// Reset in finally so the buffer is emptied even if writing fails.
			bufEnd = connectionContext.getEndpointHandler().maxChunkProlog();
			isCommitted = true;
		}
	}

	void allocBuffer(int size) {
		buffer = com.obnefen.util.A.allocByteArray(size, this);
		// The space for the chunk epilog is kept free at the end of the buffer.
		bufferMax = buffer.length - connectionContext.getEndpointHandler().maxChunkEpilog();
	}

	void releaseBuffer() {
		if (buffer != null) {
			com.obnefen.util.A.release(buffer);
			buffer = null;
		}
	}

	/**
	 * Write out data and epilog, and set the stream to closed state.
	 */
	public void close() throws IOException {
		if (closed || closeCalled)
			return;
		closeCalled = true;
		if (log.isDebugEnabled())
			log.debug("close");
		connectionContext.getResponse().prepareClose();
		closing = true;
		// Content-Length is corrected only while headers are unsent, never for HEAD or chunked
		// responses.
		if (!isHeadRequest() && !chunkedMessage && !isCommitted) {
			if (contentLength == -1) {
				// set content length of transmitted data
				if (log.isDebugEnabled())
					log.debug("Calculated contentLength: " + bytesWritten);
				setContentLength(bytesWritten);
			}
			else {
				// Specified Content-Length must not exceed actual #bytes
				if (contentLength > bytesWritten) {
					log.warn("Specified Content-Length ("
					    + contentLength
					    + ") higher than actual bytes written ("
					    + bytesWritten
					    + "); adjusting Content-Length"
					);
					setContentLength(bytesWritten);
				}
			}
		}
		try {
			flush();
		}
		catch (SocketException ex) {
			if (log.isDebugEnabled())
				log.debug("Ignoring exception during close", ex);
		}
		closed = true;
	}

}
