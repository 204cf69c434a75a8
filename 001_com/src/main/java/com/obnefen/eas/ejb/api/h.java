package com.obnefen.eas.ejb.api;

/**
 * Runs a task once after a delay. Each task is scheduled under a key, by which it can be cancelled
 * before it runs; scheduling again under the same key replaces the earlier task.
 */
public interface h
{
	/**
	 * Runs task after delay milliseconds.
	 */
	public void schedule(long delay, Object key, com.obnefen.util.h task);

	/**
	 * Cancels the task scheduled under key, if it has not run yet.
	 */
	public void cancel(Object key);
}
