/*
 * One-shot timer: schedule runs its task once at the expiration date, and on expiry the timer
 * removes itself through cmt.removeTimer.
 */
package com.obnefen.eas.ejbtimer;

import java.io.Serializable;
import java.util.Date;

class SingleTimer extends a
{
	
	public SingleTimer(b container,
			String jndiName,
			com.obnefen.eas.ejb.api.b stub,
			long id,
			Serializable info,
			Date time)
	{
		super(container, jndiName, stub, id, time, info);
	}
	
	
	protected void schedule()
	{
		super.jreTimer.schedule(getTimerTask(), super.expiration);
	}
	
	
	synchronized void timerExpired()
	{
		super.cmt.removeTimer(this);
	}
	
}
