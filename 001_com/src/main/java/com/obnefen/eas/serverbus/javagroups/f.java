package com.obnefen.eas.serverbus.javagroups;

import java.util.ArrayList;
import java.util.Iterator;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * The stubs of the services one member has published. Stubs are compared by
 * the object they refer to, so a stub received from another member matches
 * the stub it was made from.
 */
class f extends ArrayList
{
    boolean containsStub(ObjectImpl stub)
    {
        return indexOfStub(stub) >= 0;
    }

    int indexOfStub(ObjectImpl stub)
    {
        int i = 0;
        for (Iterator iter = iterator(); iter.hasNext(); i++) {
            Object next = iter.next();
            if (next == stub || next.equals(stub)) {
                return i;
            }
        }
        return -1;
    }
}
