/*
 * Base container for schema elements. It holds its own element type and an insertion-ordered list
 * of children, and answers queries by numeric type code. Adding a child first asks the parent's
 * type whether the child's type is allowed, then records the child both in the local list and
 * through the inherited addModelElement. Subclasses must assign schemaElementType in their
 * constructor, because adding a child calls a method on it.
 */
package com.obnefen.jaxrpc.f.e.a;

import com.obnefen.jaxrpc.f.d_2;
import com.obnefen.jaxrpc.f.e.v;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ParentSchemaElement extends d_2 implements com.obnefen.jaxrpc.f.e.SchemaElementContainer {

    protected v schemaElementType;
    protected List childSchemaElements;

    public ParentSchemaElement() {
        childSchemaElements = new ArrayList();
    }

    public v getSchemaElementType() {
        return schemaElementType;
    }

    public void addSchemaElement(com.obnefen.jaxrpc.f.e.SchemaElement element) {
        // A rejected child is added to neither collection. The exception message reports the
        // numeric type values of both parent and child.
        if (getSchemaElementType().isAllowedChild(element.getSchemaElementType())) {
            childSchemaElements.add(element);
            addModelElement(element);
        } else {
            throw new IllegalArgumentException("A SchemaElement with type : " + getSchemaElementType().getTypeValue() + " is not allowed to have a child with type: " + element.getSchemaElementType().getTypeValue());
        }
    }

    public com.obnefen.jaxrpc.f.e.SchemaElement[] getSchemaElements() {
        // Copies the list into a new array of the same size in insertion order, so changing the
        // returned array does not change the children.
        if (childSchemaElements != null) {
            com.obnefen.jaxrpc.f.e.SchemaElement[] temp = new com.obnefen.jaxrpc.f.e.SchemaElement[childSchemaElements.size()];
            temp = (com.obnefen.jaxrpc.f.e.SchemaElement[]) childSchemaElements.toArray(temp);
            return temp;
        } else
            return new com.obnefen.jaxrpc.f.e.SchemaElement[0];
    }

    /**
     * Returns the first child, in insertion order, whose numeric type code equals the argument, or
     * null when none matches.
     */
    public com.obnefen.jaxrpc.f.e.SchemaElement getSchemaElement(int schemaElementType) {
        for (Iterator i = childSchemaElements.iterator(); i.hasNext();) {
            com.obnefen.jaxrpc.f.e.SchemaElement element = (com.obnefen.jaxrpc.f.e.SchemaElement) i.next();
            if (schemaElementType == element.getSchemaElementType().getTypeValue()) {
                return element;
            }
        }
        return null;
    }

    /**
     * Uses the same match as the single lookup but collects every hit. No match gives an empty
     * array, never null.
     */
    public com.obnefen.jaxrpc.f.e.SchemaElement[] getSchemaElements(int schemaElementType) {
        List temp = new ArrayList();
        for (Iterator i = childSchemaElements.iterator(); i.hasNext();) {
            com.obnefen.jaxrpc.f.e.SchemaElement element = (com.obnefen.jaxrpc.f.e.SchemaElement) i.next();
            if (schemaElementType == element.getSchemaElementType().getTypeValue()) {
                temp.add(element);
            }
        }
        com.obnefen.jaxrpc.f.e.SchemaElement[] returnedElements = new com.obnefen.jaxrpc.f.e.SchemaElement[temp.size()];
        temp.toArray(returnedElements);
        return returnedElements;
    }

}
