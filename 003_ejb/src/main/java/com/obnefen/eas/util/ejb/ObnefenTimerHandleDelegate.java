package com.obnefen.eas.util.ejb;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;

/**
 * Registered once through TimerUtil; resolves a TimerHandleImpl to its live timer.
 */
public interface ObnefenTimerHandleDelegate {

    /**
     * Looks up the timer that the given handle refers to.
     */
    Timer lookupTimerFromHandle(TimerHandleImpl timerHandleImpl)
     throws IllegalStateException, NoSuchObjectLocalException, EJBException;

}
