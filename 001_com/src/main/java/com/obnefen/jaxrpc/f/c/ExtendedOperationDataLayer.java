/*
 * Adds the SOAP binding details to an operation's data: input and output use, SOAPAction, message
 * QNames, and the use of a given header or header fault part.
 */
package com.obnefen.jaxrpc.f.c;

import javax.xml.namespace.QName;

/**
 * Operation data layer with the SOAP binding details.
 */
public interface ExtendedOperationDataLayer extends OperationDataLayer {	
	public String getInputUse();
	public String getOutputUse();
	public String getSOAPAction();
	public QName getInputQName();
	public QName getOutputQName();
	public String getHeaderUse(QName messageQName, String headerPartName);
	public String getHeaderFaultUse(QName faultMessageQName, String headerPartName);
}
