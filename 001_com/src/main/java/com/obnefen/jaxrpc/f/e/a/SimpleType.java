/*
 * Named container for a simple type that only fixes its element type at construction.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

public class SimpleType extends NamedSchemaElement implements com.obnefen.jaxrpc.f.e.XSDSimpleType {

    public SimpleType() {
        schemaElementType = v.SIMPLETYPE_TYPE;
    }

}
