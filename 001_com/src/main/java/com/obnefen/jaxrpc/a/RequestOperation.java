/*
 * Request side of an operation: its parts are ServerPartInfo objects that write incoming values
 * into the shared slots and read them back as a call's argument array. OUT and INOUT parameters
 * are held in holder objects created by reflection from the parameter's class, and the holder's
 * public value field carries the actual value.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public class RequestOperation extends AbstractOperation {

    private final static Category log = Category.getInstance(RequestOperation.class.getName());

    public RequestOperation(ExtendedSEIDataLayer dataLayer, TypeRegistry typeRepository) {
        super(dataLayer, typeRepository);
    }

    public QName getMessageQName() { return this.getOperationQName(); }
    public boolean isRequest() { return true; }
    /**
     * Equals the parameter count, so an operation must be set first.
     */
    public int getNrOfParts() { return parameterValues.size(); }

    protected class ServerPartInfo extends PartInfo implements WritablePart {
        public ServerPartInfo(com.obnefen.jaxrpc.f.c.ParameterInfo callParameter, int index) {
            super(callParameter, index);
        }

        public void setValue(Object value) {
            // For OUT and INOUT, a new holder is made with a no-arg constructor and stored before
            // its value field is set; a null or Singleton value leaves the holder empty.
            // Reflection failures are only logged. If instantiation fails, the slot keeps its old
            // content; if setting the field fails, it keeps an empty holder.
            if (this.getParameterMode() != ParameterMode.IN) {
                Object o = null;
                Class classType = callParameter.getType().getClassType();
                try {
                    o = classType.newInstance();
                    parameterValues.set(index, o);

                    if (value != null && value != com.obnefen.jaxrpc.Singleton.getInstance())
                        classType.getField("value").set(o, value);
                } catch (Exception e) {
                    log.error(e.getMessage());
                    e.printStackTrace();
                }
            } else {
                parameterValues.set(index, value);
            }
        }

        public Object getRealValue(int i) {
            if (this.getParameterMode() != ParameterMode.IN) {
                Object o = parameterValues.get(index);

                // An empty OUT or INOUT slot yields a new holder that is not stored, or null if
                // instantiation fails.
                if (o == null) {
                    Class classType = callParameter.getType().getClassType();
                    try {
                        o = classType.newInstance();
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        e.printStackTrace();
                    }
                        return o;
                }
            }
            return parameterValues.get(index);
        }
    }

    protected com.obnefen.jaxrpc.a.PartInfo newServerPartInfo(com.obnefen.jaxrpc.f.c.ParameterInfo parameter, int index) {
        return new ServerPartInfo(parameter, index);
    }

    public Class[] getOperationSignature() {
        if (this.seiOperationDataLayer != null) {
            Class[] operationSignature = new Class[getNrOfParts()];
            Iterator i = this.seiOperationDataLayer.getParameters();
            int index = 0;
            while (i.hasNext()) {
                operationSignature[index] = ((com.obnefen.jaxrpc.f.c.ParameterInfo)i.next()).getType().getClassType();
                index++;
            }
            return operationSignature;
        }
        // With no operation yet, this call lets a subclass resolve one, and then the signature is
        // built again.
        getSEIOperationDataLayer();
        return getOperationSignature();
    }

    public Object [] getParameters() {
        Object [] params = new Object [getNrOfParts()];

        // ALL yields every parameter in order, so the loop index matches each part's slot;
        // Singleton values become null in the returned array.
        PartIterator iterator = new PartIterator(PartIterator.ALL);
        int index = 0;
        while (iterator.hasNext()) {
            ServerPartInfo parameterInfo = (ServerPartInfo)iterator.next();
            Object o = parameterInfo.getRealValue(index);
            if (o instanceof com.obnefen.jaxrpc.Singleton)
                o = null;
            params[index] = o;
            index++;
        }
        return params;
    }
}
