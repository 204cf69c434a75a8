package dk.allavan.corba.core;

import org.omg.IOP.IOR;

/**
 * Signals that a request must go to another location: the target now lives at ior, for good
 * when permanent.
 */
public class y extends Exception {
    private final IOR ior;
    private final boolean permanent;

    public y(IOR ior, boolean permanent) {
        super("location forward" + (permanent ? " (permanent)" : ""));
        this.ior = ior;
        this.permanent = permanent;
    }

    public IOR getIor() {
        return ior;
    }

    public boolean isPermanent() {
        return permanent;
    }
}
