/*
 * Represents an attribute group as a named container element that can also carry a qualified-name
 * ref, set after construction.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

import javax.xml.namespace.QName;

public class AttributeGroup extends NamedSchemaElement implements com.obnefen.jaxrpc.f.e.XSDAttributeGroup {

    protected QName ref;

    public AttributeGroup() {
        schemaElementType = v.ATTRIBUTEGROUP_TYPE;
    }

    public void setRef(QName ref) {
        this.ref = ref;
    }

    public QName getRef() {
        return this.ref;
    }

}
