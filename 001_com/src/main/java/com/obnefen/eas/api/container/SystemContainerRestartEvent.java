package com.obnefen.eas.api.container;

import com.obnefen.kernlet.KernletEvent;

/**
 * Sent to the kernlets of a system container when it restarts: once before
 * it stops and, marked with <CODE>setAfterRestart()</CODE>, once after it
 * started again.
 */
public class SystemContainerRestartEvent extends KernletEvent {

	protected boolean afterRestart;

	public SystemContainerRestartEvent(SystemContainer source) {
		super(source);
	}

	public void setAfterRestart() {
		afterRestart = true;
	}

	/**
	 * False while the container is about to stop, true once it started again.
	 */
	public boolean isAfterRestart() {
		return afterRestart;
	}
}
