/*
 * Reads a whole input stream into memory, logs it as text at debug level, and returns an in-memory
 * copy that callers can read instead of the original. It also supplies a buffered stream whose
 * close() does nothing, so a parser that closes its input leaves the underlying stream open;
 * myClose closes it for real.
 */
package com.obnefen.jaxrpc.c;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Category;

public abstract class AbstractInputLoggingHandler extends d implements com.obnefen.jaxrpc.b.b {

	private static final Category log = Category.getInstance(AbstractInputLoggingHandler.class);
	
	protected static class NonClosingBufferedInputStream extends BufferedInputStream {
		
		final AbstractInputLoggingHandler outer;
	
		public NonClosingBufferedInputStream(AbstractInputLoggingHandler outer, InputStream is) {
			super(is);
			this.outer = outer;
		}
	
		public NonClosingBufferedInputStream(AbstractInputLoggingHandler outer, InputStream is, int size) {
			super(is, size);
			this.outer = outer;
		}
	
		public void close() throws IOException {} //do nothing
	
		public void myClose() throws IOException {
			super.close();
		}
	}

	protected ByteArrayInputStream logInput(InputStream input) {
			// The buffer starts at 131072 bytes and doubles when full, so the 131073rd byte grows
			// it to 262144.
			byte[] buf = new byte[131072];
			int dex = 0;
			try {
				int currentByte = input.read();
				while(currentByte != -1){
					if (dex == buf.length) {
						byte[] larger = new byte[buf.length * 2];
						System.arraycopy(buf, 0, larger, 0, dex);
						buf = larger;
					}
					buf[dex++] = (byte)currentByte;
					currentByte = input.read();
				}
				// Trims the array to the bytes actually read, so the returned stream has no
				// trailing zeros.
				byte[] output = new byte[dex];
				for (int i=0; i < dex; i++){
					output[i] = buf[i];
				}
				log.debug("------------------------------------ Incomming request -----------------------------");
				// Decodes the bytes with the platform default charset, so the logged text can
				// differ from the bytes on the wire.
				log.debug(new String(output));
				log.debug("------------------------------------ Incomming end -----------------------------");
				return new ByteArrayInputStream(output);
			} catch (IOException e) {
			}
			// On an IOException the bytes read so far are dropped and null is returned, and a
			// caller that assigns the result to its stream then holds null.
			return null;
		}
}
