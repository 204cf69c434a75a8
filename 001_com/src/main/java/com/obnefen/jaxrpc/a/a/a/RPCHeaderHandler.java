package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * RPCHeaderHandler reads the rpc header from the input stream 
 * 
 */

public class RPCHeaderHandler extends p {
    private static final Category log = Category
            .getInstance(RPCHeaderHandler.class);

    /**
     * RPCHeaderHandler does not need anything beyond what the superclass
     * provides.
     */

    public RPCHeaderHandler(MessageBase messageInfo) {
	super(messageInfo);
    }

    /**
     * RPCHeaderHandler handles an RPC header
     * 
     */

    protected void handleElement(QName name, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("RPCHeaderHandler.handleElement: " + name);
	}

	// We have read the SOAP header which is hopefully an RPC header

	// The header field names must be defined by the
	// message part definitions for the operation

	if (messageInfo.findPart(name) != null) {
	    // A message part name matches this header element
	    // Process this element using the standard body
	    // processor (RPCBodyHandler) using a "Header" wrapper

	    QName wrapperQName = new QName("Header");

	    // A new body handler is made for each matching header element, with a "Header" wrapper
	    // already set. It is never pushed, so only this one start event goes through it.
	    RPCBodyHandler bodyHandler = new RPCBodyHandler(
	            messageInfo);

	    bodyHandler.setWrapperQName(wrapperQName);
	    bodyHandler.startElement(name, attributes, handlerFrame);

	} else {
	    // Reached for header elements that match no message part of the operation.
	    handleNotUnderStoodHeader(attributes);

	}
    }

}
