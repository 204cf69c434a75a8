/*
 * Models one operation of a service endpoint interface as a list of message parts, each backed by
 * a parameter description and a slot in a shared value list. When an operation is set, through
 * setOperationQName or by a subclass, parameterValues gets one null slot per parameter. Parts made
 * by the subclass factory newServerPartInfo then read and write those slots by index. PartIterator
 * walks the operation's parameters and filters them into header or body parts, and the document or
 * rpc style decides how part names are built and matched. Many methods read seiOperationDataLayer,
 * so they need an operation set first.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

/**
 * Represents a java reflection of one of the generateJAXRPCInterface's operations.
 *
 */

abstract public class AbstractOperation extends MessageBase {

    /**
     * Name under which the operation was selected; it stays null until setSEIOperationDataLayer
     * runs.
     */
    protected QName operationQName;
    private ExtendedSEIDataLayer dataLayer;
    protected com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer seiOperationDataLayer;
    /**
     * One value slot per parameter, in parameter order; null until an operation is set, and
     * replaced by a new all-null list each time one is.
     */
    protected LinkedList parameterValues;
    protected TypeRegistry typeRepository;

    public AbstractOperation(ExtendedSEIDataLayer dataLayer, TypeRegistry typeRepository) {
        this.dataLayer = dataLayer;
        this.parameterValues = null;
        this.typeRepository = typeRepository;
    }

    /**
     * Document style gives true at once. Rpc style reads the operation's input use, so an
     * operation must be set, and only "literal" in any letter case gives true.
     */
    public boolean getPartUse() {
            if (!getOperationStyle())
                return true;

                if (seiOperationDataLayer.getInputUse().equalsIgnoreCase("literal")) {
                    return true;
                }

                return false;
    }

    /**
     * False means the SEI style is "document" in any letter case; every other style gives true,
     * which the other methods treat as rpc style.
     */
    public boolean getOperationStyle() {
                if (dataLayer.getStyle().equalsIgnoreCase("document")) {
                        return false;
                } else {
                        return true;
                }
    }

    public com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer getSEIOperationDataLayer() { return seiOperationDataLayer; }

    protected void setSEIOperationDataLayer(com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer seiOperationDataLayer, QName operationQName) {
        this.seiOperationDataLayer = seiOperationDataLayer;

        // Builds a fresh list with one null slot per parameter; three parameters give [null, null,
        // null]. Earlier values are dropped, and later set(index, ...) calls stay in range.
        Iterator i = seiOperationDataLayer.getParameters();
        this.parameterValues = new LinkedList();
        while (i.hasNext()) {
            com.obnefen.jaxrpc.f.c.ParameterInfo parameter = (com.obnefen.jaxrpc.f.c.ParameterInfo) i.next();
            this.parameterValues.add(null);
        }
        this.operationQName = operationQName;
    }

    public ExtendedSEIDataLayer getSEIDataLayer() { return dataLayer; }
    public TypeRegistry getTypeRepository() { return typeRepository; }

    abstract protected com.obnefen.jaxrpc.a.PartInfo newServerPartInfo(com.obnefen.jaxrpc.f.c.ParameterInfo parameter, int index);

    // Access to the .PartInfo implementaion

    abstract protected class PartInfo implements com.obnefen.jaxrpc.a.PartInfo {
        protected com.obnefen.jaxrpc.f.c.ParameterInfo callParameter;
        protected int index;
        PartInfo(com.obnefen.jaxrpc.f.c.ParameterInfo callParameter, int index) {
            this.callParameter = callParameter;
            this.index = index;
        }

        // b_2 implementation:
        public Class getClassType() {
                if (this.getJavaType() != null) {
                        return getJavaType().getClassType();
                } else  {
                        return null;
                }
        }

        public com.obnefen.jaxrpc.i.b.JavaType getJavaType() {
            // OUT and INOUT parameters resolve their type through the registry by XML type, while
            // IN parameters use the parameter's own type directly.
            if (getParameterMode() != ParameterMode.IN)
                return typeRepository.getType(callParameter.getType().getXmlType());
            return callParameter.getType();
        }

        /**
         * Returns the parts name.... if operation style is set to rpc then this
         * equals the parameter name from SEI. But if the style is set to document
         * use the element name from the schema.
         * Note: Only call this methode if an element is needed
         */
        public final QName getName() {
            // The rpc-style name has only a local part and an empty namespace, which is why
            // findPart compares only local parts in rpc style.
            if (!getOperationStyle())
                return callParameter.getElement();
            return new QName(callParameter.getName());
        }
        public ParameterMode getParameterMode() { return callParameter.getParameterMode(); }
        public QName getXmlType() { return getJavaType().getXmlType(); }

        public String toString() {
            StringBuffer s = new StringBuffer();
            s.append("[" + getName() + " ]"
                + " xmlType: <" + getXmlType() + ">"
                + " javaType: <" + getJavaType() + ">"
                + " value <" + parameterValues.get(index) + ">"
                );
            return s.toString();
        }
    }

    protected class PartIterator implements Iterator {
        private Iterator parameterIterator;
        private int index;
        /**
         * One of HEADERSONLY, BODYONLY or ALL; ALL lets every parameter through.
         */
        private int type;
        private com.obnefen.jaxrpc.a.PartInfo next;

        public final static int HEADERSONLY = 1;
        public final static int BODYONLY = 2;
        public final static int ALL = 3;

        public PartIterator(int type) {
            if (seiOperationDataLayer != null)
                this.parameterIterator = seiOperationDataLayer.getParameters();
            else
                this.parameterIterator = new LinkedList().iterator();

            this.next = null;
            this.type = type;

            index = 0;
            // Prefetches the first matching part, so hasNext only has to test next for null.
            getNext();
        }

        /**
         * Moves to the next parameter that passes the filter, recursing past skipped ones. index
         * counts every parameter, skipped or not, so each part keeps its true slot: parameters
         * [header, body, body] with BODYONLY yield parts with indices 1 and 2.
         */
        private void getNext() {
            if (parameterIterator.hasNext()) {
                com.obnefen.jaxrpc.f.c.ParameterInfo parameter = (com.obnefen.jaxrpc.f.c.ParameterInfo) parameterIterator.next();
                next = newServerPartInfo(parameter, index);
                index++;

                if (type == BODYONLY) {
                    if (parameter.isHeader()) {
                        next = null;
                        getNext();
                    }
                } else if (type == HEADERSONLY) {
                    if (!parameter.isHeader()) {
                        next = null;
                        getNext();
                    }
                }
            } else {
                next = null;
            }
        }

        // Iterator aplementaion...

        public boolean hasNext() {
            if (next != null)
                return true;
            return false;
        }

        /**
         * Returns the prefetched part and fetches the one after it; once the parameters are used
         * up it returns null rather than throwing.
         */
        public Object next() {
            com.obnefen.jaxrpc.a.PartInfo toReturn = next;
            getNext();
            return toReturn;
        }

        public void remove() {}
    }

    public Iterator getBodyParts() { return new PartIterator(PartIterator.BODYONLY); }

    public Iterator getHeaderParts() { return new PartIterator(PartIterator.HEADERSONLY); }

    public com.obnefen.jaxrpc.a.PartInfo findPart(QName qname) {
        PartIterator partIterator = new PartIterator(PartIterator.ALL);
        // Document style matches the full qualified name. Rpc part names have no namespace, so
        // only local parts are compared and a qualified incoming name can still match. Returns
        // null when nothing matches.
        if (!getOperationStyle()) {
            while (partIterator.hasNext()) {
                com.obnefen.jaxrpc.a.PartInfo parameter = (com.obnefen.jaxrpc.a.PartInfo)partIterator.next();
                if (parameter.getName().equals(qname))
                    return parameter;
            }
        } else {
            while (partIterator.hasNext()) {
                com.obnefen.jaxrpc.a.PartInfo parameter = (com.obnefen.jaxrpc.a.PartInfo)partIterator.next();
                if (parameter.getName().getLocalPart().equals(qname.getLocalPart()))
                    return parameter;
        }

        }
        return null;
    }

    /**
     * The base getSEIOperationDataLayer only returns the field, so unless a subclass resolves the
     * operation the result can still be null.
     */
    public QName getOperationQName() {
        if (operationQName != null) {
            return operationQName;
        }
        // Call getSEIOperationDataLayer to initialize operationQName.
        getSEIOperationDataLayer();
        return operationQName;
    }

    public void setOperationQName(String qualifiedName) throws OperationNameException {
        // The string becomes the local part, with an empty namespace.
        QName name = new QName("", qualifiedName);
        setOperationQName(name);
    }

    public void setOperationQName(QName qname) throws OperationNameException {
        // Looks the operation up by local part only, but keeps the full qname as operationQName.
        // An unknown name throws OperationNameException and leaves the current operation and
        // values unchanged.
        com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer operationDataLayer = (com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer)dataLayer.getSEIOperationDataLayer(qname.getLocalPart());
        if (operationDataLayer != null) {
            setSEIOperationDataLayer(operationDataLayer, qname);
        } else {
            throw new OperationNameException(qname.getLocalPart());
        }
    }

    public Iterator getFaults() {
        // With no operation set, an empty iterator is returned.
        if (getSEIOperationDataLayer() != null) {
            return getSEIOperationDataLayer().getFaults();
        }
        return new LinkedList().iterator();
    }

}
