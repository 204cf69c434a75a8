/*
 * Abstract base for type delegates that write a simple value as a single element, with subclasses
 * turning the value into text through getValueOf. The namespace for the element and the XML type
 * behind xsi:type are both held as fields, so setUri and setXmlType must be called before
 * writeValue, as q does.
 */
package com.obnefen.jaxrpc.a.c;

import com.obnefen.jaxrpc.Singleton;

import javax.xml.namespace.QName;

public abstract class OptionalValueWriter implements a{

	private QName xmlType;
	private String uri;
	
	protected void startElement(com.obnefen.jaxrpc.util.d.b writer, String uri, String localName){
		writer.startElement(uri, localName);
	}
	
	/**
	 * Writes the value as an element; a null value or the nil placeholder
	 * is written with xsi:nil="true".
	 */
	public void writeValue(Object value, String localName, com.obnefen.jaxrpc.util.d.b writer, boolean isLiteral) {
		startElement(writer, uri, localName);
		if(!isLiteral){
			// In encoded mode xsi:type is written right after the start tag, while attributes can
			// still be added, and before the content.
			writer.writeAttribute(
				"type",
				"http://www.w3.org/2001/XMLSchema-instance",
				getSOAPType(value,writer));
		}
		if (value == null || value instanceof Singleton) {
			writer.writeAttribute("nil", "http://www.w3.org/2001/XMLSchema-instance", "true");		
		} else {
			writer.writeCData(getValueOf(value));
		}
		writer.endElement();
	}

	protected QName getXmlType() {
		return xmlType;
	}

	/**
	 * Declares the type's namespace on the writer and joins the returned prefix with the local
	 * part; for example, a returned prefix "xsd" and a local part "string" give "xsd:string",
	 * while a null prefix would give "null:string".
	 */
	public String getSOAPType(Object value, com.obnefen.jaxrpc.util.d.b writer) {
		QName type = getXmlType();

		String prefix = 
			writer.addNamespaceDeclaration(type.getNamespaceURI());
		
		StringBuffer stringBuffer = new StringBuffer(String.valueOf(prefix));
		stringBuffer.append(":");
		stringBuffer.append(type.getLocalPart());
		
		return stringBuffer.toString();
	}
	
	/**
	 * Needs to be set before writeValue in encoded mode, because getSOAPType reads it.
	 */
	public void setXmlType(QName type) {
		xmlType = type;
	}
	
	public void setUri(String uri){
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

}
