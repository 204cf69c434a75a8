/*
 * Repeating timer whose task is scheduled on jreTimer at a fixed rate, starting at the expiration
 * date and repeating every intervalDuration milliseconds.
 */
package com.obnefen.eas.ejbtimer;

import java.io.Serializable;
import java.util.Date;

class IntervalTimer extends a
{
	long intervalDuration;
	
	
	public IntervalTimer(b container,
			String jndiName,
			com.obnefen.eas.ejb.api.b seo,
			long id,
			Serializable info,
			Date time,
			long interval)
	{
		super(container, jndiName, seo, id, time, info);
		this.intervalDuration = interval;
	}
	
	
	long getInterval()
	{
		return this.intervalDuration;
	}
	
	
	synchronized void timerExpired()
	{
		if (!super.removed)
		{
			// Unless removed, advances expiration by one interval, e.g. 10:00 plus 60000 ms
			// becomes 10:01, then passes the timer to cmt.updateTimer.
			setExpiration(new Date(getExpiration().getTime() + getInterval()));
			super.cmt.updateTimer(this);
		}
	}
	
	
	protected void schedule()
	{
		super.jreTimer.scheduleAtFixedRate(getTimerTask(), super.expiration, intervalDuration);
	}
}
