/*
 * Builds a request whose parts are named on demand before the operation is known, then picks the
 * operation by matching those names. findPart returns an existing part with an equal qualified
 * name or appends a new one, so the order of first lookups fixes the part order. Once no operation
 * is set, getSEIOperationDataLayer scans the interface's operations for one whose parameter
 * elements equal the part names position by position. It selects that operation and copies the
 * collected part values into the value slots.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

public class DynamicRequestOperation extends RequestOperation {
    protected com.obnefen.jaxrpc.f.d.a_2 definiton;
    private LinkedList parameters = new LinkedList();

    /**
     * Part with no parameter description: its type is looked up in the registry using the element
     * name as key, and its mode is null.
     */
    private class DynamicPart implements WritablePart {
        private QName element;
        private Object value = null;

        public DynamicPart(QName element) { this.element = element; }

        public void setValue(Object value) { this.value = value; }

        // h implementation:
        public Class getClassType() { return getJavaType().getClassType(); }

        public com.obnefen.jaxrpc.i.b.JavaType getJavaType() { return typeRepository.getType(element); }

        public QName getName() { return element; }

        public ParameterMode getParameterMode() { return null; }

        public QName getXmlType() { return getJavaType().getXmlType(); }

        public String toString() {
            StringBuffer s = new StringBuffer();
            s.append("[" + getName() + " ]"
                     + " xmlType: <" + getXmlType() + ">"
                     + " javaType: <" + getJavaType() + ">"
                     + " value <" + value + ">"
                     );
            return s.toString();
        }
        public Object getValue() { return value; }
        public QName getElement() { return element; }
    }

    public com.obnefen.jaxrpc.a.PartInfo findPart(QName qname) {
        com.obnefen.jaxrpc.a.PartInfo parameter;
        for (Iterator i = parameters.iterator(); i.hasNext(); ) {
            parameter = (com.obnefen.jaxrpc.a.PartInfo) i.next();
            if (parameter.getName().equals(qname))
                return parameter;
        }
        // No part with an equal qualified name exists yet, so a new empty one is appended and
        // takes the next position in the signature match.
        parameter = new DynamicPart(qname);
        parameters.addLast(parameter);
        return parameter;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(this.getClass().getName() + ":\n");
        for (Iterator i = parameters.iterator(); i.hasNext(); ) {
            WritablePart part = (WritablePart)i.next();
            s.append("   " + part.toString() + "\n");
        }
        return s.toString();
    }

    public com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer getSEIOperationDataLayer() {
        if (seiOperationDataLayer == null) {
            // Try to locate the right operation.
            Iterator i = getSEIDataLayer().getSEIOperationDataLayers();
            // Stops at the first operation whose signature matches. If none matches, the operation
            // stays unset and the base getter returns null.
            while (i.hasNext()) {
                com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer operation = (com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer) i.next();

                // Compare the signature of the operation with the dynamic parameters. If they match set the seiOperationDataLayer and operationQName.
                if (compareSignatures(operation.getParameters(), parameters.iterator())) {
                    // The operation is named with an empty namespace. setSEIOperationDataLayer has
                    // just made one slot per parameter, and a match means the counts are equal, so
                    // the copy by index stays in range.
                    setSEIOperationDataLayer(operation, new QName("", operation.getName()));
                    int index = 0;
                    for (Iterator j = parameters.iterator(); j.hasNext(); ) {
                        DynamicPart part = (DynamicPart)j.next();
                        parameterValues.set(index, part.getValue());
                        index++;
                    }

                    return super.getSEIOperationDataLayer();
                }
            }
        }
        return super.getSEIOperationDataLayer();
    }

    /**
     * Counts must be equal, and each parameter's element must equal the part's element at the same
     * position; elements [a, b] against parts looked up as b then a give false.
     */
    private boolean compareSignatures(Iterator o1, Iterator o2) {
        Object[] objects1 = toArray(o1);
        Object[] objects2 = toArray(o2);
        boolean localParts = true;

        if (objects1.length == objects2.length) {
            for (int i = 0; i < objects1.length; i++) {
                if(localParts) {
                    if (!((com.obnefen.jaxrpc.f.c.ParameterInfo)objects1[i]).getElement().equals(((DynamicPart)objects2[i]).getElement()))
                        return false;
                } else {
                    if (!(((com.obnefen.jaxrpc.f.c.ParameterInfo)objects1[i]).getType().getClassType() == ((DynamicPart)objects2[i]).getClassType()))
                        return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Drains the iterator, so each iterator passed in is used up.
     */
    private Object[] toArray(Iterator i) {
        LinkedList tmp = new LinkedList();
        while (i.hasNext())
            tmp.addLast(i.next());
        return tmp.toArray();
    }

    public DynamicRequestOperation(ExtendedSEIDataLayer dataLayer, TypeRegistry typeRepository, com.obnefen.jaxrpc.f.d.a_2 definiton) {
        super(dataLayer, typeRepository);
        this.definiton = definiton;
    }
}
