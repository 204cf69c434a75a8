package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

/**
 * Wrapper for the xsd:sequence element. The occurrence bounds start at the schema default 1.
 */
public class s extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.Sequence {

    protected int maxOccurs = 1;
    protected int minOccurs = 1;

    public s() {
        schemaElementType = v.SEQUENCE_TYPE;
    }

    public void setMaxOccurs(int maxOccurs) {
        this.maxOccurs = maxOccurs;
    }

    public int getMaxOccurs() {
        return maxOccurs;
    }

    public void setMinOccurs(int minOccurs) {
        this.minOccurs = minOccurs;
    }

    public int getMinOccurs() {
        return minOccurs;
    }

}
