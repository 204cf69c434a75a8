package dk.allavan.corba.core;

import org.apache.log4j.Category;

/**
 * A unit of work the ORB hands to one of its thread pools; the pool calls execute, which runs
 * the task and logs what it throws.
 */
public abstract class Z implements com.obnefen.util.h, Runnable {
    private static final Category log = Category.getInstance(Z.class);

    public abstract void run();

    public void execute() {
        try {
            run();
        }
        catch (Throwable t) {
            log.error("task " + this + " failed", t);
        }
    }
}
