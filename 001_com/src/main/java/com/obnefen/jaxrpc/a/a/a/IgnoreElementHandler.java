package com.obnefen.jaxrpc.a.a.a;

import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;

/**
 * An IgnoreElementHandler ignores an entire sub-tree within
 * the xml element stream.
 * 
 * The startElement method is called with an xml element to ignore.
 * The handler ignores any further subelements within the original
 * element until the original element is closed.
 * 
 * At that point the handler is popped from the handler stack.
 * 
 */

public class IgnoreElementHandler extends d {
    /**
     * Counts nested starts not yet closed. An end that arrives while the count is 0 belongs to an
     * element opened before this handler was pushed, so that end returns control to the parent.
     */
    private int stack = 0;

    private static final Category log = Category
	.getInstance(IgnoreElementHandler.class.getName());

    public IgnoreElementHandler(MessageBase messageInfo) {
	super(messageInfo);
    }

    public void startElement(QName name, Attributes attributes,
	    com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("IgnoreElementHandler.startElement: " + name);
	}

	// Do nothing, just maintain a stack
	// If the stack count is 0 then the
	// next element returns control to the parent

	stack++;
    }

    public void endElement(QName name, com.obnefen.jaxrpc.a.a.d handlerFrame) {
	if (log.isDebugEnabled()) {
	    log.debug("IgnoreElementHandler.endElement: " + name);
	}

	// Do nothing, just maintain a stack
	// If we have reached the end of the stack at zero
	// then the parent gets their control back

	if (stack == 0) {
	    // This handler is removed, and the handler beneath takes the following events.
	    popSOAPHandler(handlerFrame);

	} else {
	    stack--;
	}
    }
}
