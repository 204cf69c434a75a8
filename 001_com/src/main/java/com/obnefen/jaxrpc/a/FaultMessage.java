/*
 * Wraps a thrown exception as a one-part outgoing message so the fault can be serialized like any
 * other message. The constructor takes the part's JavaType from the FaultInfo when one is given,
 * or otherwise builds a ComplexType from the exception's class name and the fault QName. Body and
 * header parts are inner views that read the exception, QName and type from the enclosing message.
 * Each iterator hands out at most one fresh part, and the header iterator yields one only when the
 * FaultInfo marks a header fault.
 */
package com.obnefen.jaxrpc.a;

import com.obnefen.jaxrpc.i.b.c.FaultType;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

public class FaultMessage extends MessageBase {
    private QName faultMessageQName;

    private Exception ex;

    private com.obnefen.jaxrpc.f.c.FaultInfo faultInfo;

    private com.obnefen.jaxrpc.i.b.JavaType exceptionType;
    
    private boolean opertationPartUse;

    /**
     * When faultInfo is non-null, a FaultType gets the header flag copied from it, so later
     * handling of that type knows whether this is a header fault. With a null faultInfo, ex must
     * be non-null because its class name is read.
     */
    public FaultMessage(com.obnefen.jaxrpc.f.c.FaultInfo faultInfo, Exception ex,
            QName faultMessageQName, boolean operationPartUse) {
        super();
        this.ex = ex;
        this.faultMessageQName = faultMessageQName;
        this.faultInfo = faultInfo;
        this.opertationPartUse = operationPartUse;
        if (faultInfo != null) {
            this.exceptionType = faultInfo.getFaultType();
            if (exceptionType instanceof FaultType) {
                FaultType tec = (FaultType) exceptionType;
                tec.setHeaderFault(faultInfo.isFaultHeader());
            }
        } else {
            this.exceptionType = new com.obnefen.jaxrpc.i.b.c.ComplexType(ex.getClass().getName(),
                    faultMessageQName);
        }
    }

    public FaultMessage(Exception ex) {
        // Uses the SOAP 1.2 envelope Fault element name and literal part use, with no FaultInfo.
        this(null, ex, new QName("http://www.w3.org/2003/05/soap-envelope", "Fault"),
                LITERAL);
    }

    public boolean getPartUse() {
        return opertationPartUse;
    }

    public boolean isRequest() {
        return false;
    }

    public boolean getOperationStyle() {
        return DOCUMENT_OPERATIONSTYLE;
    }

    /**
     * Matches on the local part only, so a name in any namespace whose local part equals the fault
     * QName's gets a new body part; any other name gives null.
     */
    public PartInfo findPart(QName name) {
        if (name.getLocalPart().equals(faultMessageQName.getLocalPart())) {
            return new FaultBodyPart();
        } else {
            return null;
        }
    }

    /**
     * Accessors shared by both part kinds: the value is the exception itself and the mode is
     * always OUT.
     */
    protected abstract class FaultPartBase implements ValuePart {

        public Object getValue() {
            return ex;
        }

        public QName getName() {
            return faultMessageQName;
        }

        public Class getClassType() {
            return ex.getClass();
        }

        public ParameterMode getParameterMode() {
            return ParameterMode.OUT;
        }

        public com.obnefen.jaxrpc.i.b.JavaType getJavaType() {
            return exceptionType;
        }

        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Fault [" + ex.getClass().getName() + "] \""
                    + ex.getMessage() + "\"");
            return buffer.toString();
        }

    }

    protected class FaultBodyPart extends FaultPartBase {
        public FaultBodyPart() {
            super();
        }

        public QName getXmlType() {
            if (faultInfo != null) {
                return faultInfo.getFaultType().getXmlType();
            } else {
                return faultMessageQName;
            }

        }
    }

    protected class FaultHeaderPart extends FaultPartBase {

        public FaultHeaderPart() {
            super();
        }

        public QName getXmlType() {
            if (faultInfo != null) {
                return faultInfo.getFaultType().getXmlType();
            } else {
                return faultMessageQName;
            }
        }
    }

    /**
     * Yields one element: hasNext stays true until next has been called once.
     */
    private abstract class OneTimeIterator implements Iterator {
        protected boolean oneTime = false;

        OneTimeIterator() {
            super();
        }

        public void remove() {
        };

        public boolean hasNext() {
            if (!oneTime) {
                return true;
            } else {
                return false;
            }
        }
    }

    private class FaultBodyIterator extends OneTimeIterator {

        FaultBodyIterator() {
            super();
        }

        public boolean hasNext() {
            return super.hasNext();
        }

        public Object next() {
            if (!oneTime) {
                oneTime = true;
                return new FaultBodyPart();
            } else
                return null;
        }
    }

    private class FaultHeaderIterator extends OneTimeIterator {

        FaultHeaderIterator() {
            super();
        }

        public boolean hasNext() {
            if (faultInfo != null) {
                // Both conditions are needed: a header part exists only for header faults, and
                // only once.
                return (super.hasNext()&&faultInfo.isFaultHeader());
            } else
                return false;
        }

        public Object next() {
            if (!oneTime) {
                oneTime = true;
                return new FaultHeaderPart();
            }
            return null;
        }
    }
    public Iterator getBodyParts() {
        return new FaultBodyIterator();
    }

    public Iterator getHeaderParts() {
        return new FaultHeaderIterator();
    }

    /**
     * Reports one part; the header part is not counted separately.
     */
    public int getNrOfParts() {
        return 1;
    }

    public QName getMessageQName() {
        return this.faultMessageQName;
    }

    public QName getOperationQName() {
        return this.faultMessageQName;
    }

    public Object getReturnValue() {
        return this.ex;
    }
}
