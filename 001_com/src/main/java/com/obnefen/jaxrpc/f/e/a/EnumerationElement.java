/*
 * Holds an enumeration facet value and can replace it while remembering the value it replaced.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

public class EnumerationElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDEnumeration {

    protected String value;

    private boolean valueOverwritten;

    private String originalValue;

    public EnumerationElement() {
        schemaElementType = v.ENUMERATION_TYPE;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isValueOverwritten() {
        return this.valueOverwritten;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * Saves the current value before replacing it, so only the latest prior value survives. For
     * example, A, then overwriteValue(B), then overwriteValue(C) leaves originalValue as B. Plain
     * setValue never sets the flag.
     */
    public void overwriteValue(String newValue) {
        originalValue = getValue();
        setValue(newValue);
        valueOverwritten = true;
    }

}
