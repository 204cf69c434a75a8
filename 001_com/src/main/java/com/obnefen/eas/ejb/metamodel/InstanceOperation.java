package com.obnefen.eas.ejb.metamodel;

/**
 * An operation of an EJB object, run on one bean instance.
 */
public interface InstanceOperation extends MetaOperation
{
}
