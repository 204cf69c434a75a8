package dk.allavan.corba.core;

import org.omg.CORBA.Any;
import org.omg.CORBA.NamedValue;

/**
 * A named value: an argument or result of a dynamic invocation.
 */
class qb extends NamedValue {
    private final String name;
    private final Any value;
    private final int flags;

    qb(String name, Any value, int flags) {
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    public String name() {
        return name;
    }

    public Any value() {
        return value;
    }

    public int flags() {
        return flags;
    }
}
