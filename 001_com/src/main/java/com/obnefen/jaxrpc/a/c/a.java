package com.obnefen.jaxrpc.a.c;

import javax.xml.namespace.QName;

/**
 * Writes values of one simple Java type as SOAP elements. A writer is shared, so the serializer
 * sets the XML type and the element namespace before every write.
 */
public interface a {

	public void setXmlType(QName type);

	public void setUri(String uri);

	/**
	 * Writes the value as an element with the given local name; encoded use adds xsi:type.
	 */
	public void writeValue(Object value, String localName, com.obnefen.jaxrpc.util.d.b writer, boolean isLiteral);

	/**
	 * The XML type as an attribute value, e.g. "xsd:int", declaring its namespace if needed.
	 */
	public String getSOAPType(Object value, com.obnefen.jaxrpc.util.d.b writer);

	/**
	 * The lexical form of the value in XML, e.g. "1.5" or "true".
	 */
	public String getValueOf(Object value);
}
