/*
 * Log4j appender that keeps only events logged by one named thread. It prints each such message to
 * the stdOut writer given to the constructor and counts the events at each level, so a driver can
 * ask getLogCount afterwards whether its own thread logged errors.
 */
package com.obnefen.eas.cmdlinedrivers;

import java.io.PrintWriter;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class ThreadLogAppender extends AppenderSkeleton {

    /**
     * Indexed directly by Level.toInt(), so it is sized to reach FATAL, the highest level. An
     * ERROR event increments priorityCounts[Level.ERROR.toInt()], the same slot
     * getLogCount(Level.ERROR) reads.
     */
    int [] priorityCounts = new int[Level.FATAL.toInt() + 1];
    String threadname;
    PrintWriter stdOut; 
    PrintWriter stdErr; 

    public ThreadLogAppender(String threadname, PrintWriter stdOut, PrintWriter stdErr) {
        super();
        this.threadname = threadname;
        this.stdOut = stdOut;
        this.stdErr = stdErr;
    }
    
    public int getLogCount(Level level) {
        return priorityCounts[level.toInt()];
    }

    /**
     * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
     */
    public void append(LoggingEvent event) {
        
        int priority = event.getLevel().toInt();
        // Events from every other thread reach this appender too, but they are neither counted nor
        // printed.
        if(threadname.equals(event.getThreadName())) {
            priorityCounts[priority]++;
            stdOut.println((String)event.getMessage());
        }
    }

    /**
     * @see org.apache.log4j.Appender#close()
     */
    public void close() {
    }

    /**
     * @see org.apache.log4j.AppenderSkeleton#requiresLayout()
     */
    public boolean requiresLayout() {
        // The raw message text is printed without formatting, so log4j does not demand a layout
        // for this appender.
        return false;
    }
}
