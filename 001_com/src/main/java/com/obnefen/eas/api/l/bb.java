/*
 * Log of the management commands with five levels, debug up to fatal, each taking a message object
 * with or without a throwable; isDebugEnabled lets callers skip building debug messages while that
 * level is off.
 */
package com.obnefen.eas.api.l;

/**
 * Log that a management command writes its messages to.
 */
public interface bb {

	public abstract void debug(Object message);

	public abstract void debug(Object message, Throwable t);

	public abstract void info(Object message);

	public abstract void info(Object message, Throwable t);

	public abstract void warn(Object message);

	public abstract void warn(Object message, Throwable t);

	public abstract void error(Object message);

	public abstract void error(Object message, Throwable t);

	public abstract void fatal(Object message);

	public abstract void fatal(Object message, Throwable t);

	public abstract boolean isDebugEnabled();
}
