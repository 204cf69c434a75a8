/*
 * Type-delegate base like OptionalValueWriter, but a real null is rejected with
 * IllegalArgumentException before anything is written, while the nil placeholder is still written
 * as a nil element. As there, setUri and setXmlType must be called before writeValue, since the
 * start tag and xsi:type depend on them.
 */
package com.obnefen.jaxrpc.a.c;

import com.obnefen.jaxrpc.Singleton;

import javax.xml.namespace.QName;

public abstract class RequiredValueWriter implements a{

	private QName xmlType;
	private String uri;
	protected void startElement(com.obnefen.jaxrpc.util.d.b writer, String uri, String localName){
		writer.startElement(uri, localName);
	}
	
	public void writeValue(Object value, String localName, com.obnefen.jaxrpc.util.d.b writer, boolean isLiteral) {
		if(value == null){
					// Building the message calls getSOAPType, which needs xmlType to be set and
					// declares its namespace on the writer even though no element follows.
					throw new java.lang.IllegalArgumentException("null is not a valid value for a: " + getSOAPType(value,writer));
		}
	
		startElement(writer, uri, localName);
		if(!isLiteral){
			writer.writeAttribute(
					"type",
					"http://www.w3.org/2001/XMLSchema-instance",
					getSOAPType(value,writer));
		}
		
		if(value instanceof Singleton){
			// Writes "1" where OptionalValueWriter writes "true"; both are valid XML Schema
			// boolean values for xsi:nil.
			writer.writeAttribute("nil", "http://www.w3.org/2001/XMLSchema-instance","1");
		} else {
			writer.writeCData(getValueOf(value));
		}
		 writer.endElement();
	}

	/**
	 * Builds "prefix:localPart" in the same way as OptionalValueWriter, declaring the type's
	 * namespace on the writer as a side effect.
	 */
	public String getSOAPType(Object value, com.obnefen.jaxrpc.util.d.b writer) {
		QName type = getXmlType();

		StringBuffer buffer;
		String prefix = 
			writer.addNamespaceDeclaration(type.getNamespaceURI());
		
		buffer = new StringBuffer(String.valueOf(prefix));
		buffer.append(":");
		buffer.append(type.getLocalPart());
		
		return buffer.toString();
	}

	public void setXmlType(QName type) {
		xmlType = type;
	}

	protected QName getXmlType() {
		return xmlType;
	}

	public void setUri(String uri){
		this.uri = uri;
	}
}
