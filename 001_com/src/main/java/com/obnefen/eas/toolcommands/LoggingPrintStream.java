/*
 * A PrintStream that sends text to a log4j category instead of printing it. print calls and
 * unterminated writes accumulate in a buffer, and each println or newline-ended write emits the
 * buffer as one message. Messages are logged at error level for an error stream and info
 * otherwise. installStandardStreams swaps System.out and System.err for instances logging under
 * categories named after them.
 */
package com.obnefen.eas.toolcommands;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

import org.apache.log4j.Category;

public class LoggingPrintStream extends PrintStream {

	protected SimpleDateFormat df;

	protected Category log;

	protected boolean isErrorStream;

	protected StringBuffer logText;

	public LoggingPrintStream(PrintStream original, String categoryName, boolean isErrorStr) {
		super(original);

		isErrorStream = isErrorStr;

		log = Category.getInstance(categoryName);

		df = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
		df.applyPattern("yyyyMMdd HH:mm:ss");

		logText = new StringBuffer();
	}

	private void flushText() {
		if (isErrorStream) {
			log.error(logText.toString());
		}
		else {
			log.info(logText.toString());
		}
		// Starting a new buffer after each message keeps a line from carrying text into the next
		// one.
		logText = new StringBuffer();
	}

	public void println() {
		// With an empty buffer, this logs an empty message.
		logText.append("");
		flushText();
	}

	public void println(boolean b) {
		logText.append("" + b);
		flushText();
	}

	public void println(char c) {
		logText.append("" + c);
		flushText();
	}

	public void println(char[] s) {
		logText.append(new String(s));
		flushText();
	}

	public void println(double d) {
		logText.append("" + d);
		flushText();
	}

	public void println(float f) {
		logText.append("" + f);
		flushText();
	}

	public void println(int i) {
		logText.append("" + i);
		flushText();
	}

	public void println(long l) {
		logText.append("" + l);
		flushText();
	}

	public void println(Object obj) {
		logText.append("" + obj);
		flushText();
	}

	public void println(String text) {
		logText.append(text);
		flushText();
	}

	public void print(boolean b) {
		logText.append("" + b);
	}

	public void print(char c) {
		logText.append("" + c);
	}

	public void print(char[] s) {
		logText.append(new String(s));
	}

	public void print(double d) {
		logText.append("" + d);
	}

	public void print(float f) {
		logText.append("" + f);
	}

	public void print(int i) {
		logText.append("" + i);
	}

	public void print(long l) {
		logText.append("" + l);
	}

	/**
	 * Appends the decimal value of the byte, not the character: writing 65 adds "65".
	 */
	public void write(int b) {
		logText.append("" + b);
	}

	public void write(byte[] buf, int off, int len) {
		// Only a chunk whose last byte is '\n' completes a message. For example, "abc\r\n" appends
		// "abc" and logs it, while a newline in mid-chunk stays inside the text. Bytes are decoded
		// with the platform default charset.
		if (len > 0 && buf[off + len - 1] == '\n') {
			String msg = new String(buf, off, len);
			// strip the line terminator ("\n" or "\r\n")
			int end = msg.length() - 1;
			// A chunk that is just "\n" gives end 0, so nothing is appended and the existing
			// buffer is logged as is.
			if (end > 0 && msg.charAt(end - 1) == '\r') {
				end--;
			}
			logText.append(msg.substring(0, end));
			flushText();
		}
		else {
			logText.append(new String(buf, off, len));
		}
	}

	/**
	 * Unlike the three-argument form, this never logs, even if the bytes end with a newline.
	 */
	public void write(byte[] buf) {
		logText.append(new String(buf));
	}

	public static void installStandardStreams() {
		// Each replacement wraps whatever stream is current, so calling this twice wraps logging
		// streams inside logging streams.
		System.setOut(new LoggingPrintStream(System.out, "System.out", false));
		System.setErr(new LoggingPrintStream(System.err, "System.err", true));
	}

}
