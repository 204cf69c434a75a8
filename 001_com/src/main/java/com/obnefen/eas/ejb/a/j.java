/*
 * Implements the javax.ejb TimerService by checking arguments and passing creation and lookup to
 * the server's EJB timer service. Each call is keyed by this container's name and the EJB ID of
 * the current invocation. The four public createTimer overloads all end in one private
 * createTimer: relative durations become absolute Dates from the current clock, and single-action
 * forms pass interval 0. Every method needs a current invocation, or it throws
 * IllegalStateException.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.c;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.ejb.EJBException;
import javax.ejb.Timer;
import javax.ejb.TimerService;

/**
 * The TimerService an EJB context hands out. Timers are created for, and looked up by, the object
 * of the invocation running on the current thread, through the server's EJB timer service.
 */
class j implements TimerService
{
    private final com.obnefen.eas.api.service.f ejbTimerService;
    private final String containerName;

    j(com.obnefen.eas.api.service.f ejbTimerService, String containerName)
    {
        this.ejbTimerService = ejbTimerService;
        this.containerName = containerName;
    }

    public Timer createTimer(long duration, Serializable info)
        throws IllegalArgumentException, IllegalStateException, EJBException
    {
        if (duration < 0)
            throw new IllegalArgumentException("Negative duration: " + duration);
        // Duration 5000 at clock T gives expiration T+5000 ms; isInterval false skips the interval
        // check, so the 0 marks a single-action timer.
        return createTimer(new Date(System.currentTimeMillis() + duration), 0L, info, false);
    }

    public Timer createTimer(long initialDuration, long intervalDuration, Serializable info)
        throws IllegalArgumentException, IllegalStateException, EJBException
    {
        if (initialDuration < 0)
            throw new IllegalArgumentException("Negative initial duration: " + initialDuration);
        // isInterval true makes the private method reject an interval of 0 or below instead of
        // making a single-action timer.
        return createTimer(new Date(System.currentTimeMillis() + initialDuration), intervalDuration, info, true);
    }

    public Timer createTimer(Date expiration, Serializable info)
        throws IllegalArgumentException, IllegalStateException, EJBException
    {
        return createTimer(expiration, 0L, info, false);
    }

    public Timer createTimer(Date initialExpiration, long intervalDuration, Serializable info)
        throws IllegalArgumentException, IllegalStateException, EJBException
    {
        return createTimer(initialExpiration, intervalDuration, info, true);
    }

    public Collection getTimers()
        throws IllegalStateException, EJBException
    {
        // The lookup uses the same container name and current EJB ID that creation uses.
        return ejbTimerService.getTimers(containerName, currentInvocation().getEjbID());
    }

    /**
     * An interval of 0 makes a single-action timer.
     */
    private Timer createTimer(Date expiration, long interval, Serializable info, boolean isInterval)
    {
        if (expiration == null)
            throw new IllegalArgumentException("No expiration date");
        // Also catches a sum in the relative overloads that overflowed past Long.MAX_VALUE into a
        // negative time.
        if (expiration.getTime() < 0)
            throw new IllegalArgumentException("Negative expiration: " + expiration);
        if (isInterval && interval <= 0)
            throw new IllegalArgumentException("Interval must be positive: " + interval);

        return ejbTimerService.createTimer(containerName, currentInvocation().getEjbID(), expiration, interval, info);
    }

    private static c currentInvocation()
    {
        c invocation = (c) c.currentEjbInvocationBlock.get();

        // A null here means no EJB invocation is running on this thread.
        if (invocation == null)
            throw new IllegalStateException("TimerService used outside an EJB invocation");
        return invocation;
    }
}
