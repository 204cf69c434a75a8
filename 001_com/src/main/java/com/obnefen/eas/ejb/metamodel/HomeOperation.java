package com.obnefen.eas.ejb.metamodel;

/**
 * An operation of an EJB home interface.
 */
public interface HomeOperation extends MetaOperation
{
}
