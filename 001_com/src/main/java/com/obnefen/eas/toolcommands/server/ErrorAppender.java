package com.obnefen.eas.toolcommands.server;

import java.io.PrintStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * Shows the errors of a starting server on the console, whatever the server's log4j
 * configuration does with them. In development mode the stack trace of an attached exception is
 * printed as well; otherwise only its message.
 */
public class ErrorAppender extends AppenderSkeleton {

	protected boolean devel;

	/**
	 * The console at the time the appender was made, so errors still reach it when the standard
	 * streams are redirected to the log later on.
	 */
	protected PrintStream console;

	public ErrorAppender(boolean devel) {
		super();
		this.devel = devel;
		this.console = System.err;
	}

	public void append(LoggingEvent event) {
		if (!event.getLevel().isGreaterOrEqual(Level.ERROR)) {
			return;
		}

		StringBuffer line = new StringBuffer();
		line.append(event.getLevel().toString()).append(": ").append(event.getRenderedMessage());

		ThrowableInformation info = event.getThrowableInformation();
		if (info != null && info.getThrowable() != null && !devel) {
			String msg = info.getThrowable().getMessage();
			line.append(" (").append(info.getThrowable().getClass().getName());
			if (msg != null) {
				line.append(": ").append(msg);
			}
			line.append(")");
		}
		console.println(line.toString());

		if (devel && info != null && info.getThrowable() != null) {
			info.getThrowable().printStackTrace(console);
		}
	}

	public void close() {
	}

	public boolean requiresLayout() {
		return false;
	}
}
