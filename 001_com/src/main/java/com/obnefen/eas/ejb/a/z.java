package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.metamodel.StatelessSessionComponent;

/**
 * Home meta-object of a stateless session bean; its operations run through a
 * StatelessSessionInvoker, which shares one object id among all clients.
 */
public class z extends BaseHomeMetaObject
{
    protected final StatelessSessionInvoker invoker;

    public z(StatelessSessionComponent ejbComponent) throws Exception
    {
        super(ejbComponent);
        invoker = new StatelessSessionInvoker(ejbComponent);
    }

    protected void dispatch(com.obnefen.eas.ejb.api.c invocation)
    {
        invoker.invoke(invocation);
    }
}
