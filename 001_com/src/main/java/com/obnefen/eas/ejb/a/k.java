package com.obnefen.eas.ejb.a;

import com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent;

/**
 * Home meta-object of an entity bean. Entity home operations (create, finders, home methods,
 * remove) take their pooled instances themselves, so the operation is simply run.
 */
public class k extends BaseHomeMetaObject
{
    public k(MOPEjbEntityComponent ejbComponent)
    {
        super(ejbComponent);
    }

    protected void dispatch(com.obnefen.eas.ejb.api.c invocation)
    {
        invocation.getEjbOperation().invoke(invocation);
    }
}
