/*
 * Ordered list of exception TypeCodes for a dynamic request; RequestImpl scans it by index to
 * match user exception ids.
 */
package dk.allavan.corba.core;

import java.util.ArrayList;

import org.omg.CORBA.Bounds;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.TypeCode;

/**
 * The exceptions a dynamic invocation may raise, as TypeCodes.
 */
class P extends ExceptionList {
    /**
     * Holds TypeCodes in the order they were added; duplicates are kept.
     */
    private final ArrayList list = new ArrayList();

    public int count() {
        return list.size();
    }

    public void add(TypeCode exc) {
        list.add(exc);
    }

    /**
     * An index outside 0..count()-1 raises Bounds rather than an index error of the list.
     */
    public TypeCode item(int index) throws Bounds {
        if (index < 0 || index >= list.size())
            throw new Bounds();
        return (TypeCode) list.get(index);
    }

    public void remove(int index) throws Bounds {
        if (index < 0 || index >= list.size())
            throw new Bounds();
        list.remove(index);
    }
}
