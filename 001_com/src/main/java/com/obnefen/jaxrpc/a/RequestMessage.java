/*
 * Outgoing request view over a call. Its parts are RequestParts whose values come from the call's
 * argument array, and body and header parts are split by each parameter's header flag. Part use
 * follows the call's input use string.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.client.CallImpl;
import com.obnefen.jaxrpc.client.Parameter;

import java.lang.reflect.Field;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.log4j.Category;

public class RequestMessage extends OperationMessage {
    private static final Category cat;

    public RequestMessage(CallImpl call, com.obnefen.jaxrpc.f.d.a_2 definition) {
        super(call, definition);
    }

    public boolean getPartUse() {
        // Only the string literal, ignoring case, gives LITERAL; anything else is ENCODED.
        if (this.call.getInputPartUse().equalsIgnoreCase("literal"))
            return LITERAL;
        else
            return ENCODED;
    }

    public Iterator getBodyParts() {
        return new PartIterator(PartIterator.BODYONLY);
    }

    public Iterator getHeaderParts() {
        return new PartIterator(PartIterator.HEADERSONLY);
    }

    /**
     * Equals the argument count, so header arguments are included.
     */
    public int getNrOfParts() {
        return callArguments.length;
    }

    /**
     * Throws OperationNameException carrying the given name when it differs from the call's
     * operation name; a matching name changes nothing.
     */
    public void setOperationQName(QName name) throws OperationNameException {
        if (!call.getOperationName().equals(name))
            throw new OperationNameException(name.toString());
        else
            return;
    }

    public QName getMessageQName() {
        return call.getOperationName();
    }

    public boolean isRequest() {
        return true;
    }

    protected class RequestPart extends ClientPart implements ValuePart {

        public RequestPart(Parameter param, int index) {
            super(param, index);
        }

        /**
         * For any mode other than IN, the argument is a holder whose public field named value
         * carries the data, and that field is read by reflection. Reflection failures are logged
         * and leave the result null. IN arguments are returned as they are.
         */
        public Object getValue() {
            Object result = null;
            ParameterMode mode = this.getParameterMode();
            if (mode != ParameterMode.IN) {
                Object holder = callArguments[index];
                try {
                    Field field = holder.getClass().getField("value");
                    result = field.get(holder);
                } catch (SecurityException e) {
                    cat.error("SecurityException");
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    cat.error("NoSuchFieldException");
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    cat.error("IllegalArgumentException");
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    cat.error("IllegalAccessException");
                    e.printStackTrace();
                }
            } else {
                // IN mode
            	result = callArguments[index];
            }
            
            return result;
        }

    }

    /**
     * Supplies PartIterator with request parts.
     */
    protected PartInfo newClientPartInfo(Parameter param, int index) {
        return new RequestPart(param, index);
    }
    
    static 
    {
        cat = Category.getInstance(RequestMessage.class);
    }
}
