package com.obnefen.jaxrpc.f;

/**
 * Element of the WSDL and schema models. Every element knows the container that holds it.
 */
public interface b_2 {

    /**
     * Returns the container this element was added to, or null for a root.
     */
    public c_2 getOwner();

    public void setOwner(c_2 owner);
}
