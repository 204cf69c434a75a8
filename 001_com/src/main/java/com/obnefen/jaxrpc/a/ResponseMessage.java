/*
 * Incoming response view that writes decoded values back into the call. Parameter parts store into
 * the argument array or its holders, and a separate ReturnPart stores the return value in this
 * message. The message is built from a RequestMessage and uses that request's argument array, so
 * values set here land in the same objects the request reads. The iterators list parameter parts
 * first and then one return part unless the return class is void. Lookup by name checks the return
 * part before the parameters.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.client.CallImpl;
import com.obnefen.jaxrpc.client.Parameter;

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public class ResponseMessage extends OperationMessage  {
    private static final Category cat;

    private String returnPartName;

    private Class returnTypeClass;

    private QName returnPartElement;

    private Object returnValue;

    public ResponseMessage(RequestMessage requestMessage) {
        this(requestMessage.call, requestMessage.definition);
        // Takes the request's array in place of the one read from the call, so both messages index
        // the same arguments.
        this.callArguments = requestMessage.callArguments;
    }

    private ResponseMessage(CallImpl call, com.obnefen.jaxrpc.f.d.a_2 definition) {
        super(call, definition);
        returnPartName = call.getReturnMessagePartName();
        returnTypeClass = call.getReturnTypeClass();
        returnPartElement = call.getReturnPartElement();
        call.getExtendedSEIOperationDataLayer();

        // When the call gives no return class, one is derived from the return XML type through the
        // registry; when there is neither, returnTypeClass stays null.
        if (returnTypeClass == null) {
            QName rTypeQNname = call.getReturnType();
            if (rTypeQNname != null) {
                returnTypeClass = typeRepository.getJavaClassFromXmlType(rTypeQNname);

            }
        }
    }

    /**
     * The part found must be writable. Lookup goes through findPart, so a name that matches the
     * return part sets the return value.
     */
    public void setPartValue(QName partName, Object partValue) {
        PartInfo info = findPart(partName);

        ((WritablePart) info).setValue(partValue);
    }

    public boolean getPartUse() {
        if (call.getOutputPartUse().equalsIgnoreCase("literal"))
            return LITERAL;
        else
            return ENCODED;
    }

    /**
     * Adds one for the return part unless the return class is void, and a null return class also
     * counts it. For example, 2 arguments and a String return give 3.
     */
    public int getNrOfParts() {
        if (returnTypeClass == Void.TYPE) {
            return callArguments.length;
        } else {
            return (callArguments.length + 1);
        }

    }

    /**
     * True when any parameter is not IN, or when a non-void return class is known.
     */
    public boolean responseAvailable() {
        boolean result = false;
        Iterator parts = new PartIterator(PartIterator.ALL);
        while (parts.hasNext()) {
            PartInfo part = (PartInfo) parts.next();
            if (part.getParameterMode() != ParameterMode.IN) {
                result = true;
                break;
            }

        }
        if ((getReturnTypeClass() != null)&&(getReturnTypeClass() != Void.TYPE))
            result = true;
        return result;
    }

    public QName getMessageQName() {
        return call.getReturnMessageQName();
    }

    public Class getReturnTypeClass() {
        return returnTypeClass;
    }

    /**
     * A missing return value is reported as the Singleton instance rather than null, and
     * ResponsePart.setValue also treats that instance as no value.
     */
    public Object getReturnValue() {
        if (returnValue == null) {
            return com.obnefen.jaxrpc.Singleton.getInstance();
        } else {
            return returnValue;
        }
    }

    protected class ResponsePart extends ClientPart implements WritablePart {

        public ResponsePart(Parameter param, int index) {
            super(param, index);
        }

        /**
         * For a mode other than IN, null and the Singleton marker leave the holder untouched; any
         * other value goes into the holder's public value field, and errors are logged. For IN
         * parameters the value simply replaces the array slot.
         */
        public void setValue(Object value) {
            ParameterMode mode = this.getParameterMode();
            if (mode != ParameterMode.IN) {
                Class holderClass = callArguments[index].getClass();
                Object holder = callArguments[index];
                try {

                    if (value == null) {
                        // do nothing
                    } else if (value == com.obnefen.jaxrpc.Singleton.getInstance()) {
                        // do nothing

                    } else {
                        Field field = holderClass.getField("value");
                        if (field.getType().isPrimitive()) {
                            field.set(holder, value);
                        } else {
                            field.set(holder, value);
                        }
                    }
                } catch (Exception e) {
                    cat.error(e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // IN mode
                callArguments[index] = value;
            }
        }

    }

    private class ReturnPart implements WritablePart {

        public ReturnPart() {
            super();
        }

        public Class getClassType() {
            return returnTypeClass;
        }

        public com.obnefen.jaxrpc.i.b.JavaType getJavaType() {
            return typeRepository.getType(getXmlType());
        }

        /**
         * Document style uses the return part element. Rpc style uses the return part name, or an
         * empty local name when none is set.
         */
        public QName getName() {
            if (!getOperationStyle()) {
                return returnPartElement;
            } else {
                if (returnPartName != null) {
                    return new QName(returnPartName);
                } else {
                    return new QName("");

                }
            }
        }

        public ParameterMode getParameterMode() {
            return ParameterMode.OUT;
        }

        public QName getXmlType() {
            return call.getReturnType();
        }

        public void setValue(Object value) {
            returnValue = value;
        }
    }

    /**
     * Wraps a PartIterator and appends one ReturnPart at the end. For a void return the flag
     * starts true, so no return part is added. Body walks and header walks both append it.
     */
    private class ResponseIterator implements Iterator {
        private PartIterator parameters;

        private boolean didReturnPart;

        public ResponseIterator(int type) {
            super();
            parameters = new PartIterator(type);
            if (returnTypeClass == Void.TYPE) {
                didReturnPart = true;
            } else {
                didReturnPart = false;
            }
        }

        public boolean hasNext() {
            if (parameters.hasNext()) {
                return true;
            } else {
                if (!didReturnPart) {
                    return true;
                } else
                    return false;
            }
        }

        public Object next() {
            if (parameters.hasNext()) {
                return parameters.next();
            } else {
                if (!didReturnPart) {
                    didReturnPart = true;
                    return new ReturnPart();
                } else
                    // will return null
                    return null;
            }
        }

        public void remove() {
        };
    }

    public Iterator getBodyParts() {
        return new ResponseIterator(PartIterator.BODYONLY);
    }
    
    public Iterator getHeaderParts() {
        return new ResponseIterator(PartIterator.HEADERSONLY);
    }
    public boolean isRequest() {
        return false;
    }

    /**
     * Checks a fresh ReturnPart first, using the same full-QName or local-part matching as the
     * superclass, then falls back to the parameters.
     */
    public PartInfo findPart(QName name) {
        WritablePart part = new ReturnPart();
        if (getOperationStyle() == OperationMessage.DOCUMENT_OPERATIONSTYLE) {
            if (name.equals(part.getName())) {
                return part;
            }
        } else if (name.getLocalPart().equals(part.getName().getLocalPart())) {
            return part;
        }

        return super.findPart(name);
    }

    protected PartInfo newClientPartInfo(Parameter param, int index) {
        return new ResponsePart(param, index);
    }

    public WritablePart getReturnPart() {
        return new ReturnPart();
    }
    
    static 
    {
        cat = Category.getInstance(ResponseMessage.class);
    }
}
