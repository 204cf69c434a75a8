/*
 * Holds a single timer-handle delegate for the whole process, set once, which
 * TimerHandleImpl.getTimer uses to resolve handles.
 */
package com.obnefen.eas.util.ejb;

public final class TimerUtil {

    private static ObnefenTimerHandleDelegate obnefenTimerHandleDelegate;

    private TimerUtil(){}

    public static void setObnefenTimerHandleDelegate(ObnefenTimerHandleDelegate timerHandleDelegate){
        // A second assignment, even of the same delegate, throws IllegalStateException; passing
        // null leaves the slot open for a later call.
        if (obnefenTimerHandleDelegate==null)
        {
            obnefenTimerHandleDelegate = timerHandleDelegate;
        }
        else
        {
            throw new IllegalStateException("ObnefenTimerHandleDelegate allready assigned");
        }
    }

    /**
     * Null until setObnefenTimerHandleDelegate has been called.
     */
    protected static ObnefenTimerHandleDelegate getObnefenTimerHandleDelegate(){
        return obnefenTimerHandleDelegate;
    }

}
