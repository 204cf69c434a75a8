/*
 * Callbacks that receive element start, text and end events together with the deserialization
 * context.
 */
package com.obnefen.jaxrpc.a.a.a;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public interface b {
	public void startElement(QName elementQName,
			Attributes attributes, com.obnefen.jaxrpc.a.a.d context);

	public void characters(char[] data, com.obnefen.jaxrpc.a.a.d context);

	public void endElement(QName elementQName, com.obnefen.jaxrpc.a.a.d context);
}
