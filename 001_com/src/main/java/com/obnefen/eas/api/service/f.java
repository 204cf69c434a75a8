package com.obnefen.eas.api.service;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.ejb.api.b;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.ejb.Timer;

/**
 * The EJB timer service of the server.
 */
public interface f {

	/**
	 * Creates a timer of a timed object; an interval of 0 makes a single-action timer.
	 */
	public Timer createTimer(String containerName, b timedObjectId, Date initialExpiration,
			long intervalDuration, Serializable info);

	/**
	 * The live timers of the timed object.
	 */
	public Collection getTimers(String containerName, b timedObjectId);

	/**
	 * Timeouts of timers created under the container's name are delivered to it.
	 */
	public void addEjbTimerServiceListener(MOP container);

	public void removeEjbTimerServiceListener(MOP container);
}
