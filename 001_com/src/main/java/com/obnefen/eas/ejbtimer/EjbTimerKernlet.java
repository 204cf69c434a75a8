/*
 * Creates one daemon JRE timer in doInit, registers this kernlet with TimerUtil as the handle
 * delegate, and adds a bean-context service whose provider returns this kernlet. Each container
 * name maps to one b, made lazily by getContainer with the shared JRE timer and the transaction
 * manager. getTimers and lookupTimerFromHandle only read the map and never add a container.
 * doDestroy cancels the timers of every container and then the JRE timer, so doInit must run
 * before any timer is created, or the container receives a null JRE timer.
 */
package com.obnefen.eas.ejbtimer;

import com.obnefen.eas.ejb.api.MOP;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.ejb.ObnefenTimerHandleDelegate;
import com.obnefen.eas.util.ejb.TimerHandleImpl;
import com.obnefen.eas.util.ejb.TimerUtil;
import com.obnefen.kernlet.KernletDestroyException;
import com.obnefen.kernlet.KernletInitException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;

import org.apache.log4j.Category;

/**
 * Kernlet that owns the EJB timer service. It keeps the timers of each EJB container, runs them on
 * one JRE timer thread and delivers their timeouts to the container registered under the
 * container's name.
 */
public class EjbTimerKernlet extends AbstractEASKernlet
	implements com.obnefen.eas.api.service.f, ObnefenTimerHandleDelegate
{
	static final Category log = Category.getInstance(EjbTimerKernlet.class);

	/**
	 * Container name to its timers.
	 */
	private final Map containers = new HashMap();

	/**
	 * Shared by the timers of all containers; a.fire delivers ejbTimeout on this thread, so one
	 * slow timeout delays every other container's timers.
	 */
	private java.util.Timer jreTimer;

	public EjbTimerKernlet() {
		super();
		setName("EjbTimerKernlet");
		setRunLevel(6);
	}

	protected void doInit() throws KernletInitException {
		// Daemon, so a still-running timer thread does not keep the JVM alive.
		jreTimer = new java.util.Timer("EjbTimer", true);
		try {
			TimerUtil.setObnefenTimerHandleDelegate(this);
		}
		catch (IllegalStateException e) {
			// Init goes on; the bean-context service below is still added.
			log.warn("A timer handle delegate is already registered", e);
		}
		try {
			BeanContextServices beanContext = (BeanContextServices) this.getBeanContext();
			beanContext.addService(com.obnefen.eas.api.service.f.class, new TimerServiceProvider());
		}
		catch (Exception e) {
			// Logged only; the kernlet starts without publishing the service.
			log.error("Unable to add EjbTimerKernlet as service", e);
		}
	}

	protected void doDestroy() throws KernletDestroyException {
		// Holding the map lock keeps getContainer from adding a container while the timers are
		// cancelled.
		synchronized (containers) {
			for (Iterator i = containers.values().iterator(); i.hasNext();) {
				((b) i.next()).cancelAll();
			}
			containers.clear();
		}
		if (jreTimer != null) {
			// Null when doInit never ran; cancel() discards any task still queued on the thread.
			jreTimer.cancel();
		}
	}

	/**
	 * The timers of a container, made on first use.
	 */
	b getContainer(String containerName) {
		synchronized (containers) {
			b container = (b) containers.get(containerName);

			// The check and put share one lock, so callers asking for the same name concurrently
			// get the same b.
			if (container == null) {
				container = new b(containerName, jreTimer, getTransactionManager());
				containers.put(containerName, container);
			}
			return container;
		}
	}

	public Timer createTimer(String containerName, com.obnefen.eas.ejb.api.b timedObjectId, Date initialExpiration, long intervalDuration, Serializable info) {
		return getContainer(containerName).createTimer(timedObjectId, initialExpiration, intervalDuration, info);
	}

	public Collection getTimers(String containerName, com.obnefen.eas.ejb.api.b timedObjectId) {
		b container;

		synchronized (containers) {
			container = (b) containers.get(containerName);
		}
		// The map lock is released before b.getTimers, which takes its own lock; an unknown
		// container yields the immutable empty list.
		return container == null ? Collections.EMPTY_LIST : container.getTimers(timedObjectId);
	}

	public void addEjbTimerServiceListener(MOP listener) {
		// Replaces any earlier listener under that name; each container delivers to one listener.
		getContainer(listener.getContainerName()).setListener(listener);
	}

	public void removeEjbTimerServiceListener(MOP listener) {
		b container = getContainer(listener.getContainerName());

		// Clears only if this exact listener is registered, so removing an old one leaves a newer
		// one in place; a container that did not exist is created here.
		if (container.getListener() == listener) {
			container.setListener(null);
		}
	}

	public Timer lookupTimerFromHandle(TimerHandleImpl handle)
		throws IllegalStateException, NoSuchObjectLocalException, EJBException
	{
		b container;

		synchronized (containers) {
			container = (b) containers.get(handle.getContainerName());
		}
		a timer = container == null ? null : container.lookupTimer(handle.getTimerId());

		// Both an unknown container and an id no longer in its map, as after cancel or
		// removeTimer, end here.
		if (timer == null) {
			throw new NoSuchObjectLocalException("Timer " + handle.getTimerId() + " of container " + handle.getContainerName() + " does not exist");
		}
		return timer;
	}

	/**
	 * Hands out this kernlet as the EJB timer service.
	 */
	class TimerServiceProvider implements BeanContextServiceProvider {

		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector) {
			// The same kernlet for every requestor, class and selector.
			return EjbTimerKernlet.this;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return Collections.EMPTY_LIST.iterator();
		}
	}
}
