/*
 * Declares the id-reference operations a deserialization context offers: listener registration, id
 * resolution and lookup, and passing xml types to waiting listeners.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.a.b.b;

import javax.xml.namespace.QName;

public interface j
{
    void registerDeserializationListener(b deserListener);

    boolean moreListenersRegistered();

    void idResolved(String id, Object value);

    Object getResolvedID(String id);

	void insertTypeInListener(String id, QName xmlType);

}
