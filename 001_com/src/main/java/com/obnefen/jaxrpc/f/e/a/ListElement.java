/*
 * Container element for a list type whose item type is a qualified name. The item type stays null
 * until it is set.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.e.v;

import javax.xml.namespace.QName;

/**
 * Wrapper for the xsd:list element
 */
public class ListElement extends ParentSchemaElement implements com.obnefen.jaxrpc.f.e.XSDList {

    protected QName itemType;

    public ListElement() {
        schemaElementType = v.LIST_TYPE;
    }

    public QName getItemType() {
        return itemType;
    }

    public void setItemType(QName itemType) {
        this.itemType = itemType;
    }
}
