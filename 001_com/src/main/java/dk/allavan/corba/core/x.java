package dk.allavan.corba.core;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;

/**
 * A communication failure of a client invocation: the system exception that caused it and how
 * far the request got.
 */
public class x extends Exception {
    private final SystemException linked;
    public final CompletionStatus completed;

    public x(SystemException linked, CompletionStatus completed) {
        super(linked == null ? "remote call failed" : linked.toString());
        this.linked = linked;
        this.completed = completed;
        if (linked != null)
            initCause(linked);
    }

    public SystemException getLinkedException() {
        return linked;
    }
}
