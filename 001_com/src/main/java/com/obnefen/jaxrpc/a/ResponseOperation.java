/*
 * Response side of an operation, built from a request: it takes over the request's SEI data, type
 * registry, operation and name, but starts with fresh empty value slots. Body parts are every
 * parameter followed by one return part, unless the return type is void. Values of OUT and INOUT
 * parameters are read back out of holder objects. The return value is kept apart and set through
 * setReturnValue.
 */
package com.obnefen.jaxrpc.a;

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

/**
 * Represents a response operation...
 *
 */

public class ResponseOperation extends AbstractOperation {

    private Object returnValue;

    public ResponseOperation(RequestOperation requestOperation) {
        super(requestOperation.getSEIDataLayer(), requestOperation.getTypeRepository());

        // setSEIOperationDataLayer makes a new null-filled list, so request values are not carried
        // over; they must be supplied through setParameterValues.
        setSEIOperationDataLayer(requestOperation.seiOperationDataLayer, requestOperation.operationQName);
        setOperationException(requestOperation.getOperationException());
    }

    private class BodyPartIterator implements Iterator {
        private PartIterator parameters;
        private boolean didReturnPart;

        public BodyPartIterator() {
            // ALL is used, so header parameters are returned among the body parts too.
            this.parameters = new PartIterator(PartIterator.ALL);

            if (getReturnTypeClass() == Void.TYPE) {
                didReturnPart = true;
            } else {
                didReturnPart = false;
            }
        }

        /**
         * After the parameters, the return part follows once, unless the operation returns void.
         */
        public boolean hasNext() {
            if (parameters.hasNext()) {
                return true;
            }

            if (!didReturnPart) { return true; }
            return false;
        }

        /**
         * Once the parameters and the return part are used up, next returns null rather than
         * throwing.
         */
        public Object next() {
            if (parameters.hasNext()) {
                return parameters.next();
            }

            if (!didReturnPart) {
                didReturnPart = true;
                return new ReturnPartInfo();
            }

            return null;
        }

        public void remove() {}
    }

    /**
     * Nb of parts exchanged (include return value)
     */
    public int getNrOfParts() {
        // Two parameters and an int return give 3; a void return gives 2.
        if (getReturnTypeClass() != Void.TYPE)

            return parameterValues.size() + 1;

        return parameterValues.size();
    }

    public QName getMessageQName() {
        // isRequest is false here, so the local part gets Response appended and the namespace is
        // kept; add becomes addResponse.
        if (!isRequest()) {
            // Append Response.
            return new QName(operationQName.getNamespaceURI(), operationQName.getLocalPart() + "Response");
        } else {
            // Keep as is.
            return operationQName;
        }
    }

    public boolean isRequest() {
        return false;
    }


    /**
     * Falls back to Void.TYPE when the operation has no return type or that type has no class. It
     * reads the operation, so one must be set.
     */
    public Class getReturnTypeClass() {

        com.obnefen.jaxrpc.i.b.JavaType returnTypeClass =  getSEIOperationDataLayer().getReturnType();
        if (returnTypeClass == null)
            return Void.TYPE;

        Class returnClass = returnTypeClass.getClassType();
        if (returnClass == null )
            return Void.TYPE;
        else
            return returnClass;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }
    public Object getReturnValue() { return returnValue; }

    public Iterator getBodyParts() { return new BodyPartIterator(); }





    // Access to the ReturnPartInfo implementaion
    protected class ReturnPartInfo implements ValuePart {
            // e implementation:
        public Class getClassType() { return getReturnTypeClass(); }

        public com.obnefen.jaxrpc.i.b.JavaType getJavaType() { return getSEIOperationDataLayer().getReturnType(); }

        /**
         * Document style uses the return part's element name; rpc style uses the return part name
         * with no namespace.
         */
        public QName getName() {
            if (!getOperationStyle()) {
                return getSEIOperationDataLayer().getReturnPartElement();
            }

            return new QName(getSEIOperationDataLayer().getReturnPartName());
        }

        public ParameterMode getParameterMode() { return ParameterMode.OUT; }

        public QName getXmlType() {
            com.obnefen.jaxrpc.i.b.JavaType returnType =  getJavaType();
            if (returnType != null)
                return returnType.getXmlType();
            return null;
        }

        /**
         * Holds whatever setReturnValue stored, or null before it is called.
         */
        public Object getValue() { return returnValue; }
    }

    protected class ResponsePartInfo extends PartInfo implements ValuePart {
        public ResponsePartInfo(com.obnefen.jaxrpc.f.c.ParameterInfo callParameter, int index) {
            super(callParameter, index);
        }

        public Object getValue() {
            // OUT and INOUT slots hold a holder whose public value field is read by reflection;
            // the reflection failures caught here are logged and give null.
            if (getParameterMode() != ParameterMode.IN) {
                Object holder = parameterValues.get(index);

                try {
                    Field field = holder.getClass().getField("value");
                    return field.get(holder);
                } catch (SecurityException e) { log.error("SecurityException"); e.printStackTrace();
                } catch (NoSuchFieldException e2) { log.error("NoSuchFieldException"); e2.printStackTrace(); 
                } catch (IllegalArgumentException e3) { log.error("IllegalArgumentException"); e3.printStackTrace(); 
                } catch (IllegalAccessException e4) { log.error("IllegalAccessException"); e4.printStackTrace(); }
                return null;
            } else {
                return parameterValues.get(index);
            }
        }
    }

    protected com.obnefen.jaxrpc.a.PartInfo newServerPartInfo(com.obnefen.jaxrpc.f.c.ParameterInfo parameter, int index) {
        return new ResponsePartInfo(parameter, index);
    }


    /**
     * Returns true if a parameter is not IN-only or the operation returns something but void.
     */
    public boolean responseAvailable() {
        Iterator iterator = new PartIterator(PartIterator.ALL);
        while (iterator.hasNext()) {
            com.obnefen.jaxrpc.a.PartInfo parameterInfo = (com.obnefen.jaxrpc.a.PartInfo)iterator.next();
            if (parameterInfo.getParameterMode() != ParameterMode.IN) {
            
            return true;
        }
        }

        if ((getReturnTypeClass() == null) || (getReturnTypeClass() == Void.TYPE)) {
            return false;
        }
        return true;
    }

    private final static Category log = Category.getInstance(ResponseOperation.class.getName());

    
    /**
     * Copies by position. Slots past the array's end keep their values, and an array longer than
     * the parameter list makes LinkedList.set throw IndexOutOfBoundsException.
     */
    public void setParameterValues(Object[] parameterVals)
    {
        for (int i=0; i<parameterVals.length; i++)
            parameterValues.set(i, parameterVals[i]);
    }
}
