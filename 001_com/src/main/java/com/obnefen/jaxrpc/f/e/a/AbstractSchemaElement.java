/*
 * Abstract base that stores the schema element type a subclass assigns in its constructor and
 * exposes it through a getter.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.a_2;
import com.obnefen.jaxrpc.f.e.v;

public abstract class AbstractSchemaElement extends a_2 implements com.obnefen.jaxrpc.f.e.SchemaElement {

    protected v schemaElementType;

    public AbstractSchemaElement() {

    }

    public v getSchemaElementType() {
        return schemaElementType;
    }
}
