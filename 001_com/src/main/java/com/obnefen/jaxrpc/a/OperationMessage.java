/*
 * Builds a client-side message view over a CallImpl: each declared call parameter becomes a part,
 * paired by position with the call's argument array. Subclasses choose the part class through
 * newClientPartInfo, which PartIterator calls for every parameter as it walks the list. Types
 * resolve through a TypeRegistry from the definition, or through a new empty one when none is
 * available. The operation style is read from a call property on each use and changes how part
 * names are formed and matched.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.client.CallImpl;
import com.obnefen.jaxrpc.client.Parameter;
import com.obnefen.jaxrpc.e.TypeRegistry;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public abstract class OperationMessage extends MessageBase  {
    private static final Category cat;

    protected CallImpl call;
    protected TypeRegistry typeRepository;
    protected com.obnefen.jaxrpc.f.d.a_2 definition;
    protected Object[] callArguments;

    /**
     * Arguments are captured at construction so that parts can index into this array. A new
     * TypeRegistry is made when the definition is null or supplies none.
     */
    public OperationMessage(CallImpl call, com.obnefen.jaxrpc.f.d.a_2 definition) {
        this.call = call;
        this.definition = definition;
        callArguments = call.getCallArguments();
        if (definition != null) {
            typeRepository = definition.getTypeRepository();
        }
        if (typeRepository == null) {
            typeRepository = new TypeRegistry();
        }
    }

    /**
     * Any value other than rpc, ignoring case, selects document style.
     */
    public boolean getOperationStyle() {
        String restyle = (String) call
                .getProperty("javax.xml.rpc.soap.operation.style");
        if (restyle.equalsIgnoreCase("rpc"))
            return RPC_OPERATIONSTYLE;
        else
            return DOCUMENT_OPERATIONSTYLE;
    }

    protected abstract PartInfo newClientPartInfo(Parameter param,
            int index);

    protected abstract class ClientPart implements PartInfo {
        protected Parameter callParameter;

        protected int index;

        public ClientPart(Parameter param, int index) {
            super();
            callParameter = param;
            this.index = index;
        }

        public Class getClassType() {
            if (this.getJavaType() != null)
                return this.getJavaType().getClassType();
            else
                return null;
        }

        /**
         * Lookup prefers the parameter's XML type. The Java class is used only when no XML type is
         * set, and the result is null when neither is set.
         */
        public com.obnefen.jaxrpc.i.b.JavaType getJavaType() {
            com.obnefen.jaxrpc.i.b.JavaType result = null;

            QName xmlType = callParameter.getXmlType();
            if (xmlType != null) {
                result = typeRepository.getType(xmlType);
            } else {
                Class javatype = callParameter.getJavaType();
                if (javatype != null) {
                    result = typeRepository.getType(callParameter.getJavaType());
                } else {
                    result = null;
                }
                
            }
            return result;
        }

        /**
         * Document style names a part by its element QName; rpc style uses the bare parameter name
         * with no namespace.
         */
        public final QName getName() {
            if (!getOperationStyle()) {
                return callParameter.getElement();
            } else {
                QName name = new QName(callParameter.getParamName());
                return name;
            }
        }

        /**
         * A parameter without a mode is treated as IN.
         */
        public ParameterMode getParameterMode() {
            if (callParameter.getParameterMode() != null) {
                return callParameter.getParameterMode();
            } else {
                return ParameterMode.IN;
            }
        }

        /**
         * In document style the element QName also serves as the XML type.
         */
        public QName getXmlType() {
            if (!getOperationStyle())
                return callParameter.getElement();
            else {
                return callParameter.getXmlType();
            }
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[" + getName() + " ] xmlType: <"
                    + getXmlType() + "> javaType: <" + getJavaType()
                    + "> value <" + callArguments[index] + ">");
            return buffer.toString();
        }
    }

    protected class PartIterator implements Iterator {
        private Iterator parameterIterator;
        private PartInfo next;
        private int index;
        private int type;

        public static final int HEADERSONLY = 1;

        public static final int BODYONLY = 2;

        public static final int ALL = 3;

        /**
         * Prefetches the first matching part, so hasNext only has to test for a buffered part.
         */
        public PartIterator(int type) {
            super();
            parameterIterator = call.getParameters().listIterator();
            this.type = type;
            index = 0;
            next = null;
            getNext();
        }

        /**
         * Index counts every parameter, skipped ones included, so it stays aligned with
         * callArguments. A skipped parameter recurses to the next one: for example, with
         * parameters header then body and BODYONLY, the header is dropped at index 0 and the body
         * part is built with index 1.
         */
        private void getNext() {
            if (parameterIterator.hasNext()) {
                Parameter param = (Parameter) parameterIterator.next();
                next = newClientPartInfo(param, index);
                index++;
                // check if part should be returned
                if (type == BODYONLY) {
                    if (param.isHeader()) {
                        // skip header
                        next = null;
                        getNext();
                    }
                } else if (type == HEADERSONLY) {
                    if (!param.isHeader()) {
                        // skip body parts
                        next = null;
                        getNext();
                    }
                }
            } else
                next = null;
        }

        public boolean hasNext() {
            if (next != null) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * Returns the buffered part and prefetches the following one, so a caller that goes past
         * the end gets null.
         */
        public Object next() {
            PartInfo info = next;
            getNext();
            return info;
        }

        public void remove() {
        };
    }

    /**
     * Document style compares full QNames and rpc style compares local parts only. Returns the
     * first match, or null when nothing matches.
     */
    public PartInfo findPart(QName name) {
        PartInfo result = null;
        PartIterator partIt = new PartIterator(PartIterator.ALL);

        while (partIt.hasNext()) {
            PartInfo info = (PartInfo) partIt.next();
            if (!getOperationStyle()) {
                if (info.getName().equals(name)) {
                    result = info;
                    break;
                }
            } else if (info.getName().getLocalPart().equals(name.getLocalPart())) {
                result = info;
                break;
            }
        }
        return result;
    }

    public QName getOperationQName() {
        return call.getOperationName();
    }
    static {
        cat = Category.getInstance(OperationMessage.class);
    }
}
