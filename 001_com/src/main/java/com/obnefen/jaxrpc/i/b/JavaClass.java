package com.obnefen.jaxrpc.i.b;

import java.util.List;

/**
 * Adds fields, implemented interfaces and finality to ClassType. Interfaces are given as a_2, the
 * type cFactory.createInterface returns.
 */
public interface JavaClass extends ClassType {

    public void addField(JavaField field);

    public List getFields();

    /**
     * Sets the interfaces implemented by this class.
     * @param impl the interface list
     */
    public void setImplements(List impl);

    /**
     * Add to interface list
     * @param impl The interface implemented by this class.
     */
    public void addImplement(final a_2 impl);

    /**
     * Gets the interface list.
     * @return the interface list
     */
    public List getImplements();

    /**
     * Add unimplemented interface to implements list
     * @param ci the interface implemented by this class.
     */
    public void implementEmpty(final a_2 ci);

    public void setFinal(boolean isFinal);

    public boolean isFinal();

}
