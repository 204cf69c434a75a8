/*
 * Adapts SAX parsing events to a stack of b handlers, forwarding each element start, element end
 * and text event to the handler on top of the stack. The constructor binds itself to the
 * deserialization context and pushes a RootHandler as the bottom entry; handlers then change the
 * stack through push and pop while they process events. Element names become QNames built from a
 * stack of namespace URIs and the prefix the context knows for each URI. Other SAX callbacks fall
 * through to DefaultHandler.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.a.a.a.b;
import com.obnefen.jaxrpc.a.a.a.RootHandler;
import com.obnefen.jaxrpc.a.MessageBase;

import java.util.ListIterator;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class k extends DefaultHandler {
	/**
	 * The bottom entry is the RootHandler pushed in the constructor, and the top entry receives
	 * every forwarded event.
	 */
	protected Stack soapHandlerStack;
	protected d deserializationContext;
	private RootHandler root;
	private static final Category log = Category.getInstance(k.class);
	/**
	 * Holds the URIs of the enclosing namespace-qualified elements; an unqualified element
	 * inherits the nearest one.
	 */
	private Stack namespaceStack;

	public k(d de, MessageBase messageInfo) {
		soapHandlerStack = new Stack();
		deserializationContext = de;
		de.setSAXHandler(this);
		root = new RootHandler(messageInfo);
		pushSOAPHandler(root);
		namespaceStack = new Stack();
	}

	public void characters(char[] arg0, int arg1, int arg2)
			throws SAXException {
		b handler = getCurrentSOAPHandler();
		// Copies exactly the reported slice, so handlers get an array whose full length is their
		// text and need no offset.
		char[] arr = new char[arg2];
		System.arraycopy(arg0, arg1, arr, 0, arg2);
		handler.characters(arr, deserializationContext);
	}

	public void endDocument() throws SAXException {
		b handler = getCurrentSOAPHandler();
		// Whichever handler is on top when the document ends receives a final endElement with a
		// null name.
		handler.endElement(null, deserializationContext);
	}

	public void endPrefixMapping(String arg0) throws SAXException {
		super.endPrefixMapping(arg0);
	}

	public void error(SAXParseException arg0) throws SAXException {
		super.error(arg0);
	}

	public void fatalError(SAXParseException arg0) throws SAXException {
		super.fatalError(arg0);
	}

	public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
			throws SAXException {
		super.ignorableWhitespace(arg0, arg1, arg2);
	}

	public void notationDecl(String arg0, String arg1, String arg2)
			throws SAXException {
		super.notationDecl(arg0, arg1, arg2);
	}

	public void processingInstruction(String arg0, String arg1)
			throws SAXException {
		super.processingInstruction(arg0, arg1);
	}

	public InputSource resolveEntity(String arg0, String arg1)
			throws SAXException {
		try {
			// Wrapping keeps the declared throws clause to SAXException, whatever the superclass
			// throws.
			return super.resolveEntity(arg0, arg1);
		} catch (Exception e) {
			throw new SAXException(
					"org.xml.sax.helpers.DefaultHandler.resolveEntity failed", e);
		}
	}

	public void setDocumentLocator(Locator arg0) {
		super.setDocumentLocator(arg0);
	}

	public void skippedEntity(String arg0) throws SAXException {
		super.skippedEntity(arg0);
	}

	public void startDocument() throws SAXException {
	}

	public void startElement(String arg0, String arg1, String arg2,
			Attributes arg3) throws SAXException {
		// The handler is fetched before dispatch, so a handler pushed during this call first sees
		// the next event. Only qualified elements push their URI, matching the pop in endElement;
		// an unqualified element takes the last pushed URI, and peek throws EmptyStackException if
		// none has been pushed yet.
		b handler = getCurrentSOAPHandler();
		if (arg0 != null && arg0.length() > 0)
			namespaceStack.push(arg0);
		else
			arg0 = (String) namespaceStack.peek();

		String prefix = deserializationContext.findNamespacePrefix(arg0);

		handler.startElement(new QName(arg0, arg1, prefix), arg3,
				deserializationContext);
	}

	public void endElement(String arg0, String arg1, String arg2)
			throws SAXException {

		b handler = getCurrentSOAPHandler();
		// Pops only for qualified elements, so pushes and pops stay paired; an unqualified element
		// again takes the URI on top.
		if (arg0 != null && arg0.length() > 0)
			namespaceStack.pop();
		else
			arg0 = (String) namespaceStack.peek();

		String prefix = deserializationContext.findNamespacePrefix(arg0);

		handler.endElement(new QName(arg0, arg1, prefix), deserializationContext);

	}

	public void startPrefixMapping(String arg0, String arg1)
			throws SAXException {
		deserializationContext.startPrefixMapping(arg0, arg1);
	}

	public void unparsedEntityDecl(String arg0, String arg1, String arg2,
			String arg3) throws SAXException {
		super.unparsedEntityDecl(arg0, arg1, arg2, arg3);
	}

	public void warning(SAXParseException arg0) throws SAXException {
		super.warning(arg0);
	}

	public void clearHandlerStack() {
		// This also drops the RootHandler, so getCurrentSOAPHandler throws EmptyStackException
		// until something is pushed again.
		soapHandlerStack = new Stack();
	}

	public int handlerStackSize() {
		return soapHandlerStack.size();
	}

	protected void logStack(String op) {
		StringBuffer sb = new StringBuffer();
		sb.append("BEGIN ");
		sb.append(op);
		sb.append("------------\n");
		// Lists handlers from the bottom of the stack to the top.
		ListIterator iter = soapHandlerStack.listIterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			sb.append(obj.getClass().getName());
			sb.append("\n");
		}
		sb.append("END ");
		sb.append(op);
		sb.append("------------\n");
		log.debug(sb.toString());

	}

	public b pushSOAPHandler(b h) {
		// Stack.push returns its argument, so callers get back the handler they pushed.
		b result = (b) soapHandlerStack.push(h);
		if (log.isDebugEnabled()) {
			String op = new StringBuffer("PUSH [").append(h.getClass().getName()).append("]").toString();
			logStack(op);
		}
		return result;
	}

	public b popSOAPHandler() {
		b result = (b) soapHandlerStack.pop();
		if (log.isDebugEnabled()) {
			logStack(new StringBuffer("POP [").append(result.getClass().getName()).append("]").toString());
		}
		return result;
	}

	public b getCurrentSOAPHandler() {
		return (b) soapHandlerStack.peek();
	}

	public MessageBase getMessageInfo() {
		// The message info comes from the RootHandler, not from the deserialization context.
		return root.getMessageInfo();
	}
}
