package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

public class RemoteExceptionHandler extends m {

    private Class exceptionClass;

    private l enclosingHandler;

    private String message;

    private static final Category log = Category
	    .getInstance(RemoteExceptionHandler.class);

    /**
     * The state goes UNKNOWNSTATE to READINGREMOTE at the first start, then to READINGMESSAGE at
     * the second. The end of the message returns it to READINGREMOTE, and the next end pops the
     * handler.
     */
    private int state;

    private static final int READINGREMOTE = 1;

    private static final int READINGMESSAGE = 2;

    private static final int UNKNOWNSTATE = 3;

    public RemoteExceptionHandler(MessageBase messageInfo,
	    l handler, Class exClass, com.obnefen.jaxrpc.a.a.d listener) {
	super(messageInfo, null, "value");
	enclosingHandler = handler;
	exceptionClass = exClass;
	state = UNKNOWNSTATE;
    }

    /**
     * Uses the public constructor of exceptionClass whose single parameter has the runtime class
     * of message, so message must already be set. If reflection fails, the trace is printed and
     * the enclosing handler receives null.
     */
    private void endElement() {
	RemoteException e = null;
	try {
	    // constructor
	    Constructor constructor = exceptionClass
		    .getConstructor(new Class[] { message
			    .getClass() });

	    e = (RemoteException) constructor
		    .newInstance(new Object[] { message });
	} catch (SecurityException e1) {
	    e1.printStackTrace();
	} catch (NoSuchMethodException e1) {
	    e1.printStackTrace();
	} catch (IllegalArgumentException e1) {
	    e1.printStackTrace();
	} catch (InstantiationException e1) {
	    e1.printStackTrace();
	} catch (IllegalAccessException e1) {
	    e1.printStackTrace();
	} catch (InvocationTargetException e1) {
	    e1.printStackTrace();
	}
	// now we have retreated an object (The remote exception)
	// we set this exception to be the one to throw at the client
	// side
	enclosingHandler.setException(e);
    }

    public void startElement(QName qName, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d listener) {
	if (log.isDebugEnabled()) {
	    log.debug("RemoteExceptionHandler.startElement: " + qName);
	}
	// we are either starting the remote exception element or the
	// message attribute
	if (state == UNKNOWNSTATE) {
	    // started the remote element
	    state = READINGREMOTE;
	} else if (state == READINGREMOTE) {
	    // starting the message
	    state = READINGMESSAGE;
	}
    }

    public void characters(char[] chars, com.obnefen.jaxrpc.a.a.d listener) {
	if (state == READINGMESSAGE) {
	    // Each call replaces message, so text delivered in several chunks keeps only the last one.
	    message = new String(chars);
	}
    }

    public void endElement(QName qName, com.obnefen.jaxrpc.a.a.d listener) {
	if (log.isDebugEnabled()) {
	    log.debug("RemoteExceptionHandler.endElement: " + qName);
	}

	// ended the message element inside the remote element
	if (state == READINGMESSAGE) {
	    // The exception is built before the state is reset, so the next end pops the handler.
	    endElement();
	    state = READINGREMOTE;
	} else if (state == READINGREMOTE) {
	    // finished reading remote element, we pop the handler!
	    // and set the current as the one on the stack below this one
	    popSOAPHandler(listener);
	}
    }

}
