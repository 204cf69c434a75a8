/*
 * Models xsd:element as a named schema element tagged with ELEMENT_TYPE. It stores the occurrence
 * bounds, the type QName and the nillable flag exactly as set, with no range checks.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

import javax.xml.namespace.QName;

/**
 * Wrapper for the xsd:element element. minOccurs and maxOccurs start at the schema default 1.
 */
public class j extends NamedSchemaElement implements com.obnefen.jaxrpc.f.e.XSDElement {

    protected int maxOccurs = 1;
    protected int minOccurs = 1;
    /**
     * Stays null unless setType is called, for example for an element whose type is given by a
     * nested child instead of a QName.
     */
    protected QName type;
    protected boolean nillable = false;

    public j() {
        schemaElementType = v.ELEMENT_TYPE;
    }

    /**
     * Stored as given: nothing here keeps maxOccurs at or above minOccurs, and nothing rejects
     * negative values.
     */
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

    public void setType(QName type) {
        this.type = type;
    }

    public QName getType() {
        return type;
    }

    /**
     * Starts false, so an element is not nillable unless a caller sets this flag.
     */
    public void setNillable(boolean nillable) {
        this.nillable = nillable;
    }

    public boolean isNillable() {
        return nillable;
    }

}
