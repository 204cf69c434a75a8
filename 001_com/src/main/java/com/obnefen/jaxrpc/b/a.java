package com.obnefen.jaxrpc.b;

import java.util.HashMap;

/**
 * The context that travels through a chain of message handlers. Each handler reads what the
 * earlier ones stored under well known keys ("call", "soapResponse", "returnValue", ...) and adds
 * its own results.
 */
public class a extends HashMap {

    public a() {
        super();
    }

    /**
     * Ends the exchange by dropping every entry, so nothing of the message stays reachable from
     * the context. Values already taken out stay valid.
     */
    public void close() {
        clear();
    }
}
