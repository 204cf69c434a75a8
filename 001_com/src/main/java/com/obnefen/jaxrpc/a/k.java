package com.obnefen.jaxrpc.a;

import java.util.Iterator;

/**
 * Common view of the serializer and deserializer factories of the runtime: both offer only the
 * SAX mechanism.
 */
public interface k {

    public Iterator getSupportedMechanismTypes();
}
