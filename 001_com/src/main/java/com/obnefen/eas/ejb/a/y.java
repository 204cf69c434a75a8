package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.metamodel.StatefulSessionComponent;

/**
 * Home meta-object of a stateful session bean; its operations run through a StatefulSessionInvoker.
 */
public class y extends BaseHomeMetaObject
{
    protected final StatefulSessionInvoker invoker;

    public y(StatefulSessionComponent ejbComponent) throws Exception
    {
        super(ejbComponent);
        invoker = new StatefulSessionInvoker(ejbComponent);
    }

    protected void dispatch(com.obnefen.eas.ejb.api.c invocation)
    {
        invoker.invoke(invocation);
    }
}
