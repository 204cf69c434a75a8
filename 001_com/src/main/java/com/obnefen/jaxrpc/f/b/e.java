package com.obnefen.jaxrpc.f.b;

/**
 * Reads a WSDL document, with its imports and schemas, into the WSDL model.
 */
public interface e
{
    /**
     * Returns the definition, or null when the document could not be read.
     */
    public com.obnefen.jaxrpc.f.d.a_2 readFile(com.obnefen.jaxrpc.util.b.b twl);
}
