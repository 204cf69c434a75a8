/*
 * Represents an attribute declaration as plain settable properties: a ref, a type, an array flag
 * with its element type, and a use string. Its qualified name and Java type come from the named
 * base class.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

import javax.xml.namespace.QName;

public class Attribute extends NamedSchemaElement implements com.obnefen.jaxrpc.f.e.XSDAttribute {

    protected QName ref;
    /**
     * Starts false. arrayType is stored on its own and is neither cleared nor checked when this
     * flag changes.
     */
    protected boolean isArray = false;
    protected QName arrayType;
    protected QName type;
    protected String name;
    /**
     * Kept as raw text with no validation, so any string, including null, is accepted.
     */
    protected String use;

    public Attribute() {
        schemaElementType = v.ATTRIBUTE_TYPE;
    }

    public void setRef(QName ref) {
        this.ref = ref;
    }

    public QName getRef() {
        return ref;
    }

    public void setArray(boolean isArray) {
        this.isArray = isArray;
    }

    public boolean isArray() {
        return isArray;
    }

    public void setArrayType(QName arrayType) {
        this.arrayType = arrayType;
    }

    public QName getArrayType() {
        return arrayType;
    }

    public QName getType() {
        return type;
    }

    public void setType(QName type) {
        this.type = type;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

}
