package com.obnefen.jaxrpc.c;

/**
 * Base of the handlers that encode and decode SOAP messages on the client and the server side.
 * Each handler takes its input from the message context and puts its result back there.
 */
public abstract class d implements com.obnefen.jaxrpc.b.b {

    protected d() {
    }
}
