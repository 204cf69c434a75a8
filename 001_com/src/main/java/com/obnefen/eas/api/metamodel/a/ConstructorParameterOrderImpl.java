/*
 * Keeps element names in the order they are added; visits reach this element before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ConstructorParameterOrder;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

import java.util.LinkedList;

public class ConstructorParameterOrderImpl extends NamespaceAwareBase implements ConstructorParameterOrder {
    protected LinkedList elementNames = new LinkedList();

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public void addElementName(String name) {
        // Names are appended at the end; duplicates and null are kept as given.
        elementNames.addLast(name);
    }

    public String[] getElementNames() {
        // Each call returns a new array, so callers cannot change the stored list through it.
        return (String[]) elementNames.toArray(new String[0]);
    }
}
