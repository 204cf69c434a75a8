/*
 * Implements g with three empty callbacks, so afterBegin, beforeCompletion and afterCompletion
 * have no effect on the bean instance and throw nothing. A component that uses this strategy gets
 * no synchronization calls on its bean.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.api.b;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.f;

/**
 * Transaction strategy whose synchronization callbacks do nothing.
 */
public class NoOpTxStrategy implements com.obnefen.eas.ejb.api.g
{
    public void afterBegin (c      invocationBlock)
    {
    }


    public void beforeCompletion (b    ejbId,
                                  f    metaObject,
                                  Object                instance,
                                  boolean               rollback)
    {
    }


    public void afterCompletion (b    ejbId,
                                 f    metaObject,
                                 Object                instance,
                                 int    status)
    {
    }
}
