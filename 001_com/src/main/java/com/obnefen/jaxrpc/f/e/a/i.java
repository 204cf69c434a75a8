package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

/**
 * Wrapper for the xsd:complexType element. The name is null for an anonymous type.
 */
public class i extends NamedSchemaElement implements com.obnefen.jaxrpc.f.e.ComplexType {

    public i() {
        schemaElementType = v.COMPLEXTYPE_TYPE;
    }

}
