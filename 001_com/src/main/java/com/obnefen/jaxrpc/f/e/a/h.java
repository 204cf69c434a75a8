/*
 * Models xsd:complexContent. The constructor tags it with the COMPLEXCONTENT_TYPE kind, and mixed
 * stays false until setMixed changes it.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

/**
 * Wrapper for the xsd:complexContent element.
 */
public class h extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.ComplexContent {

    protected boolean mixed;

    public h() {
        schemaElementType = v.COMPLEXCONTENT_TYPE;
    }

    public void setMixed(boolean mixed) {
        this.mixed = mixed;
    }

    public boolean isMixed() {
        return mixed;
    }

}
