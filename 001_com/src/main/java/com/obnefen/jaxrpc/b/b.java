package com.obnefen.jaxrpc.b;

/**
 * One step of the message processing chain on the client or the server side.
 */
public interface b {

    /**
     * Handles the message held in the context and returns the context for the next step.
     */
    public a handleMessage(a context) throws Exception;
}
