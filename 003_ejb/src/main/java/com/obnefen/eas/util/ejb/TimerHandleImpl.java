/*
 * Identifies a timer by container name and numeric id, and resolves it to a live Timer through the
 * delegate registered in TimerUtil.
 */
package com.obnefen.eas.util.ejb;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

public class TimerHandleImpl implements TimerHandle {

    private String containerName;

    private long timerId;
    
    public TimerHandleImpl(){}
    
    public TimerHandleImpl(String containerName,
                            long timerId){
        this.containerName = containerName;
        this.timerId = timerId;
    }

    public Timer getTimer()
     throws java.lang.IllegalStateException, NoSuchObjectLocalException, EJBException {
        // Requires TimerUtil.setObnefenTimerHandleDelegate to have run first; before that the
        // getter returns null and this call throws NullPointerException.
        return TimerUtil.getObnefenTimerHandleDelegate().lookupTimerFromHandle(this);
    }

    public String getContainerName(){
        return containerName;
    }

    public long getTimerId(){
        return timerId;
    }

}
