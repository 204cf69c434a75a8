package com.obnefen.eas.ejb.a;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * Runs container tasks once after a delay, on one daemon thread. Tasks are kept by key, so a
 * session's idle time-out can be cancelled or replaced by scheduling it again.
 */
class TimeoutTimer implements com.obnefen.eas.ejb.api.h
{
    private static final Category log = Category.getInstance(TimeoutTimer.class.getName());

    private final Timer timer;

    /**
     * Key to its pending TimerTask.
     */
    private final Map pending = new HashMap();

    TimeoutTimer(String name)
    {
        timer = new Timer(name, true);
    }

    public synchronized void schedule(long delay, final Object key, final com.obnefen.util.h task)
    {
        cancel(key);

        TimerTask timerTask = new TimerTask()
        {
            public void run()
            {
                synchronized (TimeoutTimer.this)
                {
                    if (pending.get(key) == this)
                        pending.remove(key);
                }
                try
                {
                    task.execute();
                }
                catch (Throwable t)
                {
                    log.error("Timed task for " + key + " failed", t);
                }
            }
        };
        pending.put(key, timerTask);
        timer.schedule(timerTask, Math.max(0L, delay));
    }

    public synchronized void cancel(Object key)
    {
        TimerTask task = (TimerTask) pending.remove(key);

        if (task != null)
            task.cancel();
    }

    synchronized void shutdown()
    {
        pending.clear();
        timer.cancel();
    }
}
