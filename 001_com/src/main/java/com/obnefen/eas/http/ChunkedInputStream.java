package com.obnefen.eas.http;

import com.obnefen.util.A;
import com.obnefen.util.v;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.servlet.ServletInputStream;

import org.apache.log4j.Category;

/**
 * Serves the body of one message, delimited either by a content length or by chunks whose prolog
 * and epilog are parsed by the endpoint handler. Only buffer[readPos..readLimit) may be served,
 * and readLimit never passes chunkEnd, so chunk framing bytes are never handed out as data.
 */
class ChunkedInputStream extends ServletInputStream {
	static final Category log = Category.getInstance(ChunkedInputStream.class);

	static final int BUFFER_SIZE = 8192;
	static final int DIRECT_READ_THRESHOLD = 500;

	private ConnectionContext connectionContext;

	private InputStream inputStream;
	private byte[] buffer;
	private int readPos;
	private int readLimit;
	private int dataEnd;
	private int chunkEnd;
	private boolean reachedEOF;
	private int bytesRead;
	private int bytesServed;
	private int contentLength;
	private int endOfHeader;
	private boolean chunkedMessage;

	ChunkedInputStream(ConnectionContext connectionContext) {
		super();
		this.connectionContext = connectionContext;
	}

	void init() {
		readPos = 0;
		readLimit = 0;
		dataEnd = 0;
		// A chunkEnd of -1 means not inside a chunk; fill then lets readLimit run up to dataEnd.
		chunkEnd = -1;
		reachedEOF = false;
		bytesRead = 0;
		bytesServed = 0;
		contentLength = -1;
		endOfHeader = 0;
		chunkedMessage = false;

		if (buffer == null) {
			buffer = A.allocByteArray(ChunkedInputStream.BUFFER_SIZE, this);
		}

		return;
	}

	/**
	 * Keeps readPos and dataEnd, so bytes already buffered beyond the previous message are served
	 * again from here.
	 */
	void reopen() {
		reachedEOF = false;
		bytesRead = 0;
		bytesServed = 0;
		contentLength = -1;
		endOfHeader = 0;
		chunkedMessage = false;
		readLimit = dataEnd;
		chunkEnd = -1;
		return;
	}

	void setInputStream(InputStream stream) throws IOException {
		inputStream = stream;
		return;
	}

	void setChunkedMessage(boolean chunked) throws IOException {
		chunkedMessage = chunked;
		if (chunked) {
			// The prolog starts at the current position; readLimit = readPos serves nothing until
			// the prolog has been parsed.
			chunkEnd = readPos;
			readLimit = readPos;
			readChunkProlog();
		}
		return;
	}

	boolean isChunkedMessage() {
		return chunkedMessage;
	}

	void setContentLength(int length) {
		contentLength = length;
		return;
	}

	int getContentLength() {
		return contentLength;
	}

	void endOfHeader() throws IOException {
		// Store the number of header bytes
		endOfHeader = bytesServed;
		return;
	}

	private int contentAvailable() {
		// Return this value immediately
		if (contentLength == -1) {
			// MAX_VALUE means no length limit; callers clamp against it, so unbounded reads stay
			// unbounded.
			return java.lang.Integer.MAX_VALUE;
		}
		// Bytes in buffer not yet processed plus those in the total message
		// except those already sent
		int remainingLength = endOfHeader + contentLength - bytesServed;
		return remainingLength > 0 ? remainingLength : 0;
	}

	private void readChunkProlog() throws IOException {
		int prologLength = connectionContext.getEndpointHandler().getChunkPrologLength(buffer, readPos, dataEnd - readPos);
		if (prologLength == -1) // Not enough data available
		{
			// If the buffer is full, the partial prolog is moved to offset 0 so fill has room;
			// this retries until the prolog is complete or input ends.
			if (dataEnd == BUFFER_SIZE) // Already at end of buffer
			{
				if (log.isDebugEnabled()) {
					log.debug("Moving partial chunk prolog");
				}
				int newDataEnd = dataEnd - readPos;
				System.arraycopy(buffer, readPos, buffer, 0, newDataEnd);
				readPos = 0;
				dataEnd = newDataEnd;
			}
			fill();
			if (!reachedEOF) {
				readChunkProlog(); // Try again
			}
		} else // Complete chunk prolog available
		{
			int headerLength = connectionContext.getEndpointHandler().readChunkProlog(buffer, readPos, prologLength, contentAvailable(), connectionContext);
			readPos += prologLength;
			// Framing bytes are taken back out of bytesRead.
			bytesRead -= prologLength;

			if (headerLength == 0) // End of chunk message
			{
				// A zero-length chunk ends the message: its epilog is consumed and reads then
				// report end of input.
				finishChunk();
				contentLength = 0;
				reachedEOF = true;
			}

			if (readPos < dataEnd) // Previous chunk epilog and this chunk prolog
			// read completely, the rest of the chunk is in the
			// buffer
			{
				// chunkEnd may lie beyond dataEnd; fill rebases it when the buffer restarts.
				chunkEnd = readPos + headerLength;
				readLimit = Math.min(dataEnd, chunkEnd);
			} else // At end of buffer
			{
				// The prolog ended exactly at dataEnd, so chunkEnd now counts from offset 0 of the
				// next fill.
				readPos = 0;
				readLimit = 0;
				dataEnd = 0;
				chunkEnd = headerLength;
			}
		}
		return;
	}

	void fill() throws IOException {
		try {
			if (readPos == dataEnd) {
				if (chunkEnd != -1) {
					// Keeps chunkEnd relative to the restarted buffer. Example: chunkEnd 9000,
					// dataEnd 8192 gives 808.
					chunkEnd -= dataEnd;
				}
				readPos = 0;
				dataEnd = 0;
			}

			if (log.isDebugEnabled()) {
				log.debug("read(buffer, " + dataEnd + ", " + (BUFFER_SIZE - dataEnd) + ")");
			}

			int lastInputReadCount = inputStream.read(buffer, dataEnd, BUFFER_SIZE - dataEnd);

			if (lastInputReadCount == -1) // No more bytes in input stream
			{
				if (log.isDebugEnabled()) {
					log.debug("reachedEOF=true");
				}

				reachedEOF = true;
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Read: \"" + new String(buffer, dataEnd, lastInputReadCount) + "\", (asked for " + (BUFFER_SIZE - dataEnd) + " got " + lastInputReadCount + ")");
					log.debug("Read: \n" + v.printArray(buffer, dataEnd, lastInputReadCount));
					log.debug("data begins at offset " + dataEnd);
				}
				dataEnd = dataEnd + lastInputReadCount;
				bytesRead += lastInputReadCount;
			}
		} catch (InterruptedIOException e) {
			// Bytes from an interrupted read still count; only a timeout with no bytes at all is
			// rethrown.
			dataEnd = dataEnd + e.bytesTransferred;
			bytesRead += e.bytesTransferred;
			if (e.bytesTransferred == 0) {
				if (log.isDebugEnabled()) {
					log.debug("Read timeout on socket");
				}
				throw e;
			}
		} finally {
			if (chunkEnd == -1) // Not in a chunk
			{
				// Runs in finally, so readLimit is recomputed even when the timeout is rethrown.
				readLimit = dataEnd;
			} else // In a chunk
			{
				readLimit = Math.min(dataEnd, chunkEnd);
			}
		}
		return;
	}

	public int available() throws IOException {
		if (contentLength != -1) {
			return contentAvailable();
		} else if (readPos < readLimit) {
			// Without a content length, returns buffered bytes plus what the stream reports, or 1
			// when nothing is buffered but input has not ended, so callers keep reading.
			return readLimit - readPos + (reachedEOF ? 0 : inputStream.available());
		} else if (reachedEOF) {
			return 0;
		} else {
			return 1;
		}
	}

	private void finishChunk() throws IOException {
		int epilogLength = connectionContext.getEndpointHandler().getChunkEpilogLength();
		// The epilog may straddle a refill, so the loop consumes it across several fills.
		while (epilogLength > 0) {
			int dataAvailable = Math.min(epilogLength, dataEnd - readPos);
			readPos += dataAvailable;
			epilogLength -= dataAvailable;
			if (epilogLength > 0) { // Chunk epilog not read completely
				fill();
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Done with chunk, chunkEnd = " + chunkEnd);
		}
		return;
	}

	private void prepareRead() throws IOException {
		// Chunk data is used up; the epilog and the next prolog must be consumed before more data.
		if (readPos == chunkEnd) // At end of chunk, prepare to read header and
		// epilog
		{
			finishChunk();
			readChunkProlog();
		} else // Normal case, fill the buffer
		{
			if (chunkEnd != -1) // In a chunk
			{
				if (log.isDebugEnabled()) {
					log.debug("Rewinding buffer, readLimit: " + readLimit + ", chunkEnd: " + chunkEnd + ", dataEnd: " + dataEnd + ", readPos: " + readPos);
				}
				// Inside a chunk with the buffer drained: chunkEnd is rebased before fill restarts
				// at offset 0.
				chunkEnd -= dataEnd;
				readPos = 0;
				dataEnd = 0;
				readLimit = 0;
			}

			fill();
		}
		return;
	}

	public int read() throws IOException {
		// Once the content length is reached, this returns -1 even if more bytes are buffered.
		if (contentAvailable() == 0) {
			return -1;
		} else {
			while (true) // Try to get a byte...
			{
				if (readPos < readLimit) // Get byte from the buffer
				{
					bytesServed++;
					return (int) (0xff & buffer[readPos++]);
				} else // End of available data
				{
					if (reachedEOF) {
						return -1;
					}
					prepareRead();
				}
			}
		}
	}

	public int read(byte[] bytes, int offset, int length) throws IOException {
		if (length >= contentAvailable()) {
			length = contentAvailable();
		}
		// A request clamped to zero returns -1, not 0. Each call returns at most one buffered run.
		if (length == 0) {
			return -1;
		}

		while (true) {
			//Check if there are data to serve, if so serve them
			if (readPos < readLimit) {
				int gotLength;
				if (length > readLimit - readPos) {
					gotLength = readLimit - readPos;
				} else {
					gotLength = length;
				}
				System.arraycopy(buffer, readPos, bytes, offset, gotLength);
				readPos += gotLength;
				bytesServed += gotLength;
				return gotLength;
			}
			//If we're not finished with the message, prepare another read.
			else if (reachedEOF) {
				return -1;
			}
			prepareRead();
		}

	}

	public int readLine(byte[] bytes, int offset, int length) throws IOException {
		int remaining = Math.min(length, contentAvailable());
		if (remaining == 0) {
			return -1;
		}

		int totalBytesMoved = 0;
		boolean reachedEOL = false;
		// The '\n' is included in the count; a line may span several refills. bytesServed is
		// updated only when the method returns.
		while (true) {
			//Check if there are data to serve, if so serve them.
			if (readPos < readLimit) {
				int req = remaining;
				int avail = readLimit - readPos;
				int gotLength = Math.min(req, avail);

				int k = 0;
				while (k < gotLength) {
					char c = (char) (0xff & buffer[k + readPos]);
					if (c == '\n') {
						gotLength = k + 1;
						reachedEOL = true;
						break;
					}
					++k;
				}

				System.arraycopy(buffer, readPos, bytes, offset, gotLength);

				readPos += gotLength;
				totalBytesMoved += gotLength;

				// Stop at end of line or when the allowed amount has been moved
				if (reachedEOL || gotLength == remaining) {
					bytesServed += totalBytesMoved;
					return totalBytesMoved;
				}

				offset += gotLength;
				remaining -= gotLength;
				continue;
			}
			//If we're not finished with the message, prepare another read.
			else if (reachedEOF) {
				return -1;
			}
			prepareRead();
		}
	}

	public int readLine(char[] chars, int offset, int length) throws IOException {
		int remaining = Math.min(length, contentAvailable());
		if (remaining == 0) {
			return -1;
		}

		int totalBytesMoved = 0;
		boolean reachedEOL = false;
		while (true) {
			if (log.isDebugEnabled()) {
				log.debug("readLine, readPos: " + readPos + ", readLimit: " + readLimit + ", reachedEOF: " + reachedEOF);
			}

			//Check if there are data to serve, if so serve them.
			if (readPos < readLimit) {
				int req = remaining;
				int avail = readLimit - readPos;
				int gotLength = Math.min(req, avail);

				int k = 0;
				while (k < gotLength) {
					// Each byte is widened to a char from 0 to 255; no charset decoding is done.
					chars[offset + k] = (char) (0xff & buffer[k + readPos]);
					if (buffer[k + readPos] == '\n') {
						gotLength = k + 1;
						reachedEOL = true;
						break;
					}
					++k;
				}

				readPos += gotLength;
				totalBytesMoved += gotLength;

				// Stop at end of line or when the allowed amount has been moved
				if (reachedEOL || gotLength == remaining) {
					bytesServed += totalBytesMoved;
					return totalBytesMoved;
				}

				offset += gotLength;
				remaining -= gotLength;
				continue;
			}
			//If we're not finished with the message, prepare another read.
			else if (reachedEOF) {
				return -1;
			}
			prepareRead();
		}
	}

	public long skip(long length) throws IOException {
		if (length > contentAvailable()) {
			length = contentAvailable();
		}

		// Skipping 0 bytes is easy
		if (length == 0) {
			return 0;
		}

		long lengthToSkip = length;
		while (lengthToSkip > 0) {
			if (readPos < readLimit) {
				long req = lengthToSkip;
				long avail = readLimit - readPos;
				// skipLength never exceeds readLimit - readPos, so it fits an int.
				int skipLength = (int) (req > avail ? avail : req);
				readPos += skipLength;
				lengthToSkip -= skipLength;
			} else if (reachedEOF) {
				break;
			} else {
				prepareRead();
			}
		}
		bytesServed += length - lengthToSkip;
		return length - lengthToSkip;
	}

	/**
	 * Reads the rest of this message from the stream. In the chunked case, skip(1) at a chunk
	 * boundary triggers parsing of the next prolog until the final chunk sets reachedEOF.
	 */
	public void close() throws IOException {
		if (contentLength > 0) {
			skip(contentAvailable());
		} else {
			if (chunkedMessage) // chunked
			{
				while (!reachedEOF) {
					// First skip any remaining data in chunk
					int remainingChunkSize = chunkEnd - readPos;
					if (remainingChunkSize > 0) {
						skip(remainingChunkSize); // Do the skipping
					} else {
						skip(1); // Try reading a new chunk
					}
				}
			}
		}
		// Finished with content length or chunked
		return;
	}
}
