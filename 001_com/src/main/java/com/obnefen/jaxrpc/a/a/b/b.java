package com.obnefen.jaxrpc.a.a.b;

/**
 * Handler for deserialized XML values that have an ID and can have this ID referenced from
 * either SOAP body fragments or attachments.
 *
 */
public interface b
{
    /**
     * Receives the value the ID refers to once that ID has been resolved.
     */
    void idResolved( Object newValue );

    void setID( String id );

    String getID();

    void setContext( com.obnefen.jaxrpc.a.a.d context );
}
