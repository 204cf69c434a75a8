/*
 * Container for simple content that only fixes its element type at construction and adds no
 * accessors.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

public class SimpleContent extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDSimpleContent {

    protected boolean mixed;

    public SimpleContent() {
        schemaElementType = v.SIMPLECONTENT_TYPE;
    }

}
