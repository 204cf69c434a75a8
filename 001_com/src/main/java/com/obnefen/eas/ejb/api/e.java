package com.obnefen.eas.ejb.api;

/**
 * Meta-object of an EJB home.
 */
public interface e extends d
{
}
