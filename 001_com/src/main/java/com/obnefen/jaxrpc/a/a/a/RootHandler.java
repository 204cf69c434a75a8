package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.SoapXsdConstants;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * RootHandler provides a convenient handler for the top and bottom of the
 * document.
 * 
 * It does all of the necessary stack pushing and popping, and simply checks for
 * a SOAP Envelope tag
 * 
 */

public class RootHandler extends r {

    private static final Category log = Category.getInstance(RootHandler.class);

    /**
     * RootHandler just uses the superclass generic constructor.
     */
    public RootHandler(MessageBase messageInfo) {
	super(messageInfo);

	if (log.isDebugEnabled()) {
	    log.debug("RootHandler created");
	}
    }

    /**
     * RootHandler only expects a Envelope start tag.
     */

    public void startElement(QName qName, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("RootHandler.startElement: " + qName);
	}

	super.startElement(qName, attributes, handlerFrame);

	// Only SoapXsdConstants.SOAP_ENVELOPE is accepted. Any other root element, including an envelope in another
	// namespace, produces a VersionMismatch fault.
	if (SoapXsdConstants.SOAP_ENVELOPE.equals(qName)) {
	    // Handler q reads the envelope's contents.
	    handlerFrame.pushSOAPHandler(new q(messageInfo));

	} else {
	    log
		    .error("Root handler expected an envelope but got an: "
			    + qName.toString());

	    // We synthesise a SOAPFaultException here for the skeleton
	    // to detect and return the correct message to the client

	    QName faultCode = new QName(
		    "http://schemas.xmlsoap.org/soap/envelope/",
		    "VersionMismatch");

	    SOAPFaultException ex = new SOAPFaultException(faultCode,
		    "", "", null);
	    // The fault is stored on messageInfo before the throw, so the skeleton can answer with it.
	    // The throw ends parsing.
	    messageInfo.setOperationException(ex);

	    throw new JAXRPCException("BAD_SOAP_ENVELOPE");
	}

    }

    /**
     * RootHandler pops itself when it is the last handler left on the SOAP
     * handler stack; otherwise it logs an error.
     */

    public void endElement(QName qName, com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("RootHandler.endElement: " + qName);
	}

	super.endElement(qName, handlerFrame);

	// This message handler has completed at the top level

	if (handlerFrame.SOAPHandlerStackSize() == 1) {
	    popSOAPHandler(handlerFrame);

	} else {
	    log.error("Additional element on SOAP handler stack at end.");

	}
    }
}
