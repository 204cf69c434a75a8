package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

/**
 * Wrapper for the xsd:pattern element
 */
public class PatternElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDPattern {

    /**
     * Pattern text is stored exactly as given. No syntax check is done here.
     */
    protected String value;

    public PatternElement() {
        schemaElementType = v.PATTERN_TYPE;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
