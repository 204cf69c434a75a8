package com.obnefen.eas.ejbtimer;

import com.obnefen.eas.util.ejb.TimerHandleImpl;

import java.io.Serializable;
import java.util.Date;
import java.util.TimerTask;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import org.apache.log4j.Category;

/**
 * An EJB timer of one timed object. Subclasses decide how it is scheduled on the JRE timer and
 * what happens after it fires.
 */
abstract class a implements Timer
{
	private static final Category log = Category.getInstance(a.class.getName());

	/**
	 * The timers of the container this timer belongs to.
	 */
	final b cmt;

	final String containerName;

	/**
	 * The timed object the timeouts go to.
	 */
	final com.obnefen.eas.ejb.api.b timedObjectId;

	final long id;

	final Serializable info;

	Date expiration;

	boolean removed = false;

	final java.util.Timer jreTimer;

	private TimerTask task;

	a(b container, String containerName, com.obnefen.eas.ejb.api.b timedObjectId, long id, Date expiration, Serializable info)
	{
		this.cmt = container;
		this.containerName = containerName;
		this.timedObjectId = timedObjectId;
		this.id = id;
		this.expiration = expiration;
		this.info = info;
		this.jreTimer = container.getJreTimer();
	}

	long getId()
	{
		return id;
	}

	com.obnefen.eas.ejb.api.b getTimedObjectId()
	{
		return timedObjectId;
	}

	Date getExpiration()
	{
		return expiration;
	}

	void setExpiration(Date expiration)
	{
		this.expiration = expiration;
	}

	/**
	 * A fresh task for the JRE timer; a cancelled task cannot be scheduled again.
	 */
	synchronized TimerTask getTimerTask()
	{
		task = new TimerTask()
		{
			public void run()
			{
				fire();
			}
		};
		return task;
	}

	/**
	 * Puts the timer on the JRE timer.
	 */
	protected abstract void schedule();

	/**
	 * Called after each timeout was delivered.
	 */
	abstract void timerExpired();

	void fire()
	{
		if (removed)
			return;
		try
		{
			cmt.deliver(this);
		}
		catch (Throwable t)
		{
			log.error("ejbTimeout failed for " + timedObjectId, t);
		}
		timerExpired();
	}

	/**
	 * Takes the timer off the JRE timer and out of its container.
	 */
	synchronized void unschedule()
	{
		removed = true;
		if (task != null)
			task.cancel();
	}

	/**
	 * Puts a cancelled timer back, as when the transaction that cancelled it rolled back.
	 */
	synchronized void reschedule()
	{
		removed = false;
		cmt.addTimer(this);
		schedule();
	}

	private void checkValid()
	{
		if (removed)
			throw new NoSuchObjectLocalException("Timer " + id + " has expired or was cancelled");
	}

	public void cancel() throws IllegalStateException, NoSuchObjectLocalException, EJBException
	{
		checkValid();
		cmt.cancelTimer(this);
	}

	public long getTimeRemaining() throws IllegalStateException, NoSuchObjectLocalException, EJBException
	{
		checkValid();
		return Math.max(0L, expiration.getTime() - System.currentTimeMillis());
	}

	public Date getNextTimeout() throws IllegalStateException, NoSuchObjectLocalException, EJBException
	{
		checkValid();
		return expiration;
	}

	public Serializable getInfo() throws IllegalStateException, NoSuchObjectLocalException, EJBException
	{
		checkValid();
		return info;
	}

	public TimerHandle getHandle() throws IllegalStateException, NoSuchObjectLocalException, EJBException
	{
		checkValid();
		return new TimerHandleImpl(containerName, id);
	}

	public boolean equals(Object o)
	{
		return o instanceof a && ((a) o).id == id && ((a) o).containerName.equals(containerName);
	}

	public int hashCode()
	{
		return (int) (id ^ (id >>> 32));
	}

	public String toString()
	{
		return "Timer[" + containerName + "#" + id + ", " + timedObjectId + ", next=" + expiration + "]";
	}
}
