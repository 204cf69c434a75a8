package com.obnefen.jaxrpc.f.b;

/**
 * Builds a WSDL model from Java classes.
 */
public interface c
{
    /**
     * Builds the definition for a service endpoint interface. Returns null when the class is not
     * a valid service endpoint interface.
     */
    public com.obnefen.jaxrpc.f.d.a_2 parseClass(Class sei, a configData);

    /**
     * Adds the schema type of a class to an existing definition.
     */
    public void addClass(Class type, com.obnefen.jaxrpc.f.d.a_2 definition, a wsdlConfigData);
}
