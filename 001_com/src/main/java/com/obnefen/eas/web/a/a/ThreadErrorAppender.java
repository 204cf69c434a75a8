/*
 * Collects the messages and count of ERROR-level events logged from one named thread, ignoring all
 * other levels and threads; getErrorText returns the messages gathered so far, one per line.
 */
package com.obnefen.eas.web.a.a;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class ThreadErrorAppender extends AppenderSkeleton {
	/**
	 * Indexed by level integer; ERROR's value is below FATAL's, so the ERROR slot fits in this
	 * array.
	 */
	int[] priorityCounts = new int[Level.FATAL.toInt()];

	CharArrayWriter writer = new CharArrayWriter();
	PrintWriter out = new PrintWriter(writer);
	String threadname;

	public ThreadErrorAppender(String name) {
		super();
		threadname = name;
	}

	public String getErrorText() {
		out.flush();
		return writer.toString();
	}

	public int getErrorCount() {
		return priorityCounts[Level.ERROR.toInt()];
	}

	@Override
	public void append(LoggingEvent event) {
		int idx = event.getLevel().toInt();
		if (idx == Level.ERROR.toInt()) {
			if (threadname.equals(event.getThreadName())) {
				priorityCounts[idx]++;
				out.println(String.valueOf(event.getMessage()));
			}
		}
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}
}
