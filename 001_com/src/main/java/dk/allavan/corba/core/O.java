package dk.allavan.corba.core;

import org.omg.CORBA.Environment;

/**
 * Holds the exception of a dynamic invocation.
 */
class O extends Environment {
    private Exception exception;

    public void exception(Exception ex) {
        exception = ex;
    }

    public Exception exception() {
        return exception;
    }

    public void clear() {
        exception = null;
    }
}
