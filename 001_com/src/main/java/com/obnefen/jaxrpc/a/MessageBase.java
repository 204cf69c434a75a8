/*
 * Common base for request, response and fault messages. Subclasses expose their parts through body
 * and header iterators and lookup by name, while this class holds the state they all share: an
 * exception raised by the operation, the section currently being processed, a has-headers flag and
 * an ordered list of MIME attachments. toString walks only the body parts.
 */
package com.obnefen.jaxrpc.a;

import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.namespace.QName;

public abstract class MessageBase {
    private Exception operationException;
    /**
     * Expected to hold BODYSECTION or HEADERSECTION; it defaults to 0, which equals BODYSECTION,
     * and no range check is made on set.
     */
    private int currentSection;
    
    // Section constants
    public static final int BODYSECTION = 0;
    public static final int HEADERSECTION = 1;
    
    public static final boolean ENCODED = false;
    public static final boolean LITERAL = true;
    public static final boolean RPC_OPERATIONSTYLE = true;
    public static final boolean DOCUMENT_OPERATIONSTYLE = false;

    public abstract boolean getPartUse();

    public abstract boolean isRequest();

    public abstract boolean getOperationStyle();

    public abstract PartInfo findPart(QName qname);

    public abstract Iterator getBodyParts();
    public abstract Iterator getHeaderParts();

    public abstract int getNrOfParts();

    /**
     * Does nothing by default; subclasses such as RequestMessage override it to reject a name that
     * differs from the operation's.
     */
    public void setOperationQName(QName operationName) throws OperationNameException {

    }

    public abstract QName getMessageQName();

    public abstract QName getOperationQName();

    public void setOperationException(Exception ex) {
        operationException = ex;
    }

    public Exception getOperationException() {
        return operationException;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getClass().getName());
        buffer.append(":\n");
        Iterator partIt = this.getBodyParts();
        while (partIt.hasNext()) {
            PartInfo info = (PartInfo) partIt.next();
            buffer.append("   ");
            buffer.append(info.toString());
            buffer.append("\n");
        }
        return buffer.toString();

    }

    public int getCurrentSection() {
        return currentSection;
    }

    public void setCurrentSection(int currentSection) {
        this.currentSection = currentSection;
    }

    
    
    
    private boolean headers = false;
    
    public boolean hasHeaders() {
        return headers;
    }
    /**
     * This overload taking a boolean is the setter for the flag read by hasHeaders().
     */
    public void hasHeaders(boolean set) {
        headers = set;
    }

    private LinkedList mimeParts = new LinkedList();
    
    /**
     * Counted by walking the iterator; an empty list gives 0.
     */
    public int getNumberOfMimeParts() {
        Iterator iterator = getMimeParts();
        int count = 0;
        while (iterator.hasNext()) {
            iterator.next();
            count++;
        }
        return count;
    }
    
    public void addMimePart(com.obnefen.jaxrpc.i.b.MimeType type, Object value) {
        mimeParts.add(new MimePart(type, value));
    }
    
    public Iterator getMimeParts() {
        return mimeParts.iterator();
    }
}
