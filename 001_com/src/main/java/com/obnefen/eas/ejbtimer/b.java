package com.obnefen.eas.ejbtimer;

import com.obnefen.eas.ejb.api.MOP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * The timers of one EJB container. Timeouts are delivered to the container registered as listener
 * under the container's name. A timer made or cancelled inside a transaction is undone if the
 * transaction rolls back.
 */
class b
{
	private static final Category log = Category.getInstance(b.class.getName());

	final String containerName;

	final java.util.Timer jreTimer;

	final TransactionManager transactionManager;

	/**
	 * Timer id to live timer.
	 */
	private final Map timers = new HashMap();

	private MOP listener;

	private long nextId = 1;

	b(String containerName, java.util.Timer jreTimer, TransactionManager transactionManager)
	{
		this.containerName = containerName;
		this.jreTimer = jreTimer;
		this.transactionManager = transactionManager;
	}

	java.util.Timer getJreTimer()
	{
		return jreTimer;
	}

	synchronized void setListener(MOP listener)
	{
		this.listener = listener;
	}

	synchronized MOP getListener()
	{
		return listener;
	}

	a createTimer(com.obnefen.eas.ejb.api.b timedObjectId, Date expiration, long interval, Serializable info)
	{
		a timer;

		synchronized (this)
		{
			long id = nextId++;

			if (interval > 0)
				timer = new IntervalTimer(this, containerName, timedObjectId, id, info, expiration, interval);
			else
				timer = new SingleTimer(this, containerName, timedObjectId, id, info, expiration);
			timers.put(new Long(id), timer);
		}
		timer.schedule();
		onRollback(new CancelTimer(timer));
		if (log.isDebugEnabled())
			log.debug("created " + timer);
		return timer;
	}

	synchronized Collection getTimers(com.obnefen.eas.ejb.api.b timedObjectId)
	{
		ArrayList result = new ArrayList();

		for (Iterator i = timers.values().iterator(); i.hasNext();)
		{
			a timer = (a) i.next();

			if (timer.getTimedObjectId().equals(timedObjectId))
				result.add(timer);
		}
		return result;
	}

	synchronized a lookupTimer(long id)
	{
		return (a) timers.get(new Long(id));
	}

	synchronized void addTimer(a timer)
	{
		timers.put(new Long(timer.getId()), timer);
	}

	/**
	 * Records the new expiration of an interval timer after it fired.
	 */
	synchronized void updateTimer(a timer)
	{
		if (timers.containsKey(new Long(timer.getId())) && log.isDebugEnabled())
			log.debug("next timeout of " + timer);
	}

	/**
	 * Drops a timer that will not fire again.
	 */
	void removeTimer(a timer)
	{
		synchronized (this)
		{
			timers.remove(new Long(timer.getId()));
		}
		timer.unschedule();
	}

	/**
	 * Timer.cancel(): the timer is removed at once and put back if the transaction rolls back.
	 */
	void cancelTimer(a timer)
	{
		removeTimer(timer);
		onRollback(new RescheduleTimer(timer));
	}

	/**
	 * Delivers a timeout to the container.
	 */
	void deliver(a timer)
	{
		MOP mop = getListener();

		if (mop == null)
		{
			log.warn("No container " + containerName + " to deliver " + timer + " to");
			return;
		}
		mop.ejbTimeout(timer.getTimedObjectId(), timer);
	}

	/**
	 * Registers the undo action with the current transaction, if there is an active one.
	 */
	private void onRollback(e undo)
	{
		if (transactionManager == null)
			return;
		try
		{
			Transaction tx = transactionManager.getTransaction();

			if (tx != null && tx.getStatus() == Status.STATUS_ACTIVE)
				tx.registerSynchronization(undo);
		}
		catch (Exception ex)
		{
			log.warn("Unable to register timer rollback handling", ex);
		}
	}

	synchronized void cancelAll()
	{
		for (Iterator i = timers.values().iterator(); i.hasNext();)
			((a) i.next()).unschedule();
		timers.clear();
	}
}
