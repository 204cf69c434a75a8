/*
 * A log4j appender that counts events per level and discards their content, so callers can ask how
 * many events of a level were logged.
 */
package com.obnefen.eas.toolcommands;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

public class LogCountingAppender extends AppenderSkeleton {

	int[] priorityCounts;

	public LogCountingAppender() {
		// Gives one slot for every integer up to FATAL's value, so a level's int is its own index.
		// A level with a higher value would fall outside the array.
		priorityCounts = new int[Priority.FATAL.toInt() + 1];
	}

	public int getLogCount(Priority p) {
		return priorityCounts[p.toInt()];
	}

	public void append(LoggingEvent event) {
		int i = event.getLevel().toInt();
		priorityCounts[i]++;
	}

	public void close() {

	}

	public boolean requiresLayout() {
		return false;
	}

}
