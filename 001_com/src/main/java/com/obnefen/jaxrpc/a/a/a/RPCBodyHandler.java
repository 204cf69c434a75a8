package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.SoapXsdConstants;

import javax.mail.MessagingException;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * An RPCBodyHandler implements the SOAP RPC-style protocol
 * 
 */

public class RPCBodyHandler extends k {
    /**
     * Set once the wrapper element closes. Body children after that are read as values identified
     * by their id rather than as parameters.
     */
    private boolean extraSoapElements;

    private boolean faultMessage = false;

    private static final Category log = Category
	    .getInstance(RPCBodyHandler.class);

    /**
     * The first body child. It stays null until that element arrives, and it decides whether the
     * message is a fault or an operation call.
     */
    private QName wrapperQName = null;

    public RPCBodyHandler(MessageBase messageInfo) {
	super(messageInfo);
	extraSoapElements = false;
	faultMessage = false;

	if (log.isDebugEnabled()) {
	    log.debug("RPCBodyHandler created");
	}
    }

    /**
     * A SOAP RPC wrapper structure implements the method invocation.
     * 
     * The following sequence of SAX events describes the legal data
     * substructure an RPC request.
     * 
     * <wrapper> <param-1> ... </param-1> <param-n> ... </param-n>
     * </wrapper>
     * 
     * The request message must match everything up to and including the
     * wrapper start element. The message parameters are then matched against
     * the message model in the help class MessageInfo.
     */

    public void startElement(QName name, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("RPCBodyHandler.startElement: " + name);
	}

	super.startElement(name, attributes, handlerFrame);

	// The first element within the body sets the operation
	// pattern and must be the wrapper element defining the
	// method being invoked
	// We test for fault QNames to detect faults.
	if (null == wrapperQName) {
	    // Fault detection ignores the namespace and the letter case of the local part.
	    if (name.getLocalPart().toLowerCase().equals("fault")) {
		wrapperQName = name;
		faultMessage = true;
		handleFault(name, attributes, handlerFrame);

	    } else {

		wrapperQName = name;
		String wrapper = wrapperQName.getLocalPart();

		// Resolve the operation pattern from
		// its QName - we require this for
		// dispatch purposes
		try {
		    // handleException always throws a JAXRPCException, so an unknown operation ends
		    // parsing here.
		    messageInfo.setOperationQName(wrapperQName);

		} catch (com.obnefen.jaxrpc.a.OperationNameException e) {
		    // We have thrown a no such method exception
		    // Synthesis a JAXRPCException for the skeleton
		    // to catch and return to the client

		    handleException(e);
		}
	    }

	} else if (extraSoapElements) {
	    // Elements after the wrapper carry values identified by their id

	    String id = getAttributeValue(attributes, "id");
	    QName xmlType = getTypeFromAttributes(attributes,
		    handlerFrame);

	    // The type is recorded under the element's id before any handler is pushed.
	    handlerFrame.insertTypeInListener(id, xmlType);

	    if (faultMessage) {
		// the fault detail is read by an exception properties handler
		try {
		    com.obnefen.jaxrpc.i.b.JavaType xmlClass = handlerFrame
			    .getTypeRepository().getType(xmlType);

		    handlerFrame
			    .pushSOAPHandler(new ExceptionPropertiesHandler(
				    messageInfo,
				    (com.obnefen.jaxrpc.i.b.JavaBean) xmlClass, null));

		} catch (Exception e) {
		    // If the lookup or the cast fails, the trace is printed and no handler is pushed for
		    // this element.
		    e.printStackTrace();
		}
	    } else {
		handleComplexType(id, name, xmlType,
			attributes, handlerFrame, null);
	    }

	} else {

	    // Next element identifies and delegates the
	    // rpc parameter reading

	    // only the body handler reads the parts
	    handlerFrame.setPartUse(messageInfo.getPartUse());

	    // An href means the value is carried by a separate element elsewhere in the body. Handler
	    // f waits for that element and skips this one.
	    String href = getAttributeValue(attributes, "href");
	    if (href == null) {

		String isNull = attributes.getValue(
			"http://www.w3.org/2001/XMLSchema-instance",
			"nil");

		// xsi:nil is looked for in the 2001 schema-instance namespace first, then in the older
		// 1999 one.
		if (isNull == null) {
		    isNull = attributes.getValue(
			    "http://www.w3.org/1999/XMLSchema-instance",
			    "nil");
		}

		if (isNull == null) {
		    // we need to find the names assoicated
		    // with the parameters of the wrapper element
		    QName xmlType = getPartType(name, attributes,
			    handlerFrame);
		    handleComplexType(name, xmlType, attributes,
			    handlerFrame, name);
		} else {
		    if (log.isDebugEnabled()) {
			log.debug("Nil attribute found");
		    }
		    // push a NIL handler, then read the type
		    // from the attributes
		    handlerFrame.pushSOAPHandler(
			    new h(name, getMessageInfo()));
		    getTypeFromAttributes(attributes, handlerFrame);
		}

	    } else {

		// the paremeter is returned in another element
		// so skip this one
		handlerFrame.pushSOAPHandler(new f(name,
			getMessageInfo(), href, handlerFrame));
	    }
	}
    }

    /**
     * Checks for a matching endElement tag for the (last) start element.
     * 
     * Two "ends" are expected: The end of the wrapper element and the end of
     * the body element.
     */

    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("RPCBodyHandler.endElement: " + name);
	}

	super.endElement(name, handlerFrame);

	// Have we reached the end of the wrapper element?
	if (wrapperQName != null && name.equals(wrapperQName)) {
	    extraSoapElements = true;
	}

	// Done
	else if (SoapXsdConstants.SOAP_BODY.equals(name)) {
	    // wait until all pending reference are resolved - if any
	    if (!handlerFrame.moreListenersRegistered()) {
		popSOAPHandler(handlerFrame);
	    } else {
		try {
		    // The recursive call below checks the listeners again. It pops this handler only once
		    // none remain registered.
		    handlerFrame.resolvePendingReferences();
		} catch (MessagingException e) {
		    throw new JAXRPCException("Messaging exception", e);
		}

		endElement(name, handlerFrame);
	    }
	}

	else if ("Fault".equals(name.getLocalPart())) {
	    // The match here is case-sensitive, although startElement detected the fault without
	    // regard to case.
	    popSOAPHandler(handlerFrame);
	} else {
	    log.error("Unexpected endElement in body ["
		    + name.toString() + "]");
	}
    }

    private void handleComplexType(QName elementName, QName xmlType,
	    Attributes attributes, com.obnefen.jaxrpc.a.a.d handlerFrame,
	    QName qName) {
	handleComplexType(null, elementName, xmlType, attributes,
		handlerFrame, qName);
    }

    private void handleException(com.obnefen.jaxrpc.a.OperationNameException e) {

	// A Client fault code means the request names an operation that is not known. The fault is
	// stored on messageInfo before the throw, so the caller can return it to the client.
	QName faultCode = new QName(
		"http://schemas.xmlsoap.org/soap/envelope/", "Client");

	SOAPFaultException ex = new SOAPFaultException(faultCode,
		"No such method [" + e.getMessage() + "]", "", null);
	messageInfo.setOperationException(ex);

	throw new JAXRPCException("Client");
    }

    /**
     * Presetting the wrapper makes startElement treat the very first element as a parameter
     * instead of as the wrapper.
     */
    public void setWrapperQName(QName qName) {
	wrapperQName = qName;
    }
}
