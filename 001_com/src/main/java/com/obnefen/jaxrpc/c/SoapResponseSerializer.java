/*
 * Server-side response step: reads the WSDL metamodel and message info from the message and
 * encodes either a result or a fault into "soapResponse". A SOAPFaultException becomes a
 * FaultMessage directly. Any other exception is matched by exact class against the operation's
 * declared faults, falling back to a generic FaultMessage. With no exception, the response's
 * availability decides whether anything is written at all.
 */
package com.obnefen.jaxrpc.c;

import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.a.FaultMessage;
import com.obnefen.jaxrpc.a.AbstractOperation;
import com.obnefen.jaxrpc.a.ResponseOperation;
import com.obnefen.jaxrpc.f.c.FaultInfo;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;

import org.apache.log4j.Category;

public class SoapResponseSerializer extends SoapMessageEncoder implements com.obnefen.jaxrpc.b.b {
	private static final Category log = Category.getInstance(SoapResponseSerializer.class);
	
	public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a message) {
		definition = (a_2) message.get("wsdlMetaModel");
		message.get("messageInfo");
		messageInfo = (MessageBase) message.get("messageInfo");
		typeMappingRegistry = definition.getTypeMappingRegistry();
		typeRepository = definition.getTypeRepository();

		this.message = message;

		Object value;
		Class retType;

		Exception exception = (Exception) message.get("operationException");
		if(exception != null){
			// This path does not set returnIsVoid, so it keeps its current value, false for a new
			// instance.
			if(exception instanceof SOAPFaultException){
				messageInfo = new FaultMessage(exception);
			}
			else{
				returnIsVoid = false;
				AbstractOperation rpi = (AbstractOperation)messageInfo;
				Iterator faults = rpi.getFaults();
			
				boolean usage = messageInfo.getPartUse();
				messageInfo = null;
				while (faults.hasNext()) {
					FaultInfo faultData = (FaultInfo)faults.next();
					com.obnefen.jaxrpc.i.b.JavaType faultType =faultData.getFaultType();
				
					// Classes are compared with equals, so a subclass of a declared fault finds no
					// match and becomes a generic FaultMessage below.
					if(faultType.getClassType().equals(exception.getClass())){
						QName name = faultType.getXmlType();
						String localPart;
						// Converts the name to JAXRPCQName so that its isQualified flag can be
						// carried into the fault element name.
						if (!(name instanceof JAXRPCQName))
							name = new JAXRPCQName(name, true);
						// The local name comes from the fault message QName when there is one,
						// otherwise from the fault's XML type; the namespace always comes from the
						// XML type.
						if (faultData.getFaultMessageQName() != null) {
							localPart = faultData.getFaultMessageQName().getLocalPart();
						} else {
							localPart = name.getLocalPart();
						}
						JAXRPCQName faultName =
							new JAXRPCQName(name.getNamespaceURI(), localPart, ((JAXRPCQName) name).isQualified());
						messageInfo = new FaultMessage(faultData, exception, faultName, usage);
						break;
					}
				}
				if(messageInfo == null) {
					messageInfo = new FaultMessage(exception);
				}
			}
		}else{
			ResponseOperation rpi = (ResponseOperation)messageInfo;
			value = rpi.getReturnValue();
			retType = rpi.getReturnTypeClass();
			// When no response is available, returnIsVoid is true and serialize writes an empty
			// message.
			if (rpi.responseAvailable()) {
					returnIsVoid = false;
			} else {
				returnIsVoid = true;
			}
			if (log.isDebugEnabled())
				log.debug("returnJavaType: " + retType.getName());
	
			if (value instanceof com.obnefen.jaxrpc.Singleton)
				value = null;
		}
		
		generalSetup();
		serialize();
		byte[] rawSOAP = soapStream.toByteArray();
		message.put("soapResponse", rawSOAP);
		if (log.isDebugEnabled())
			logSOAP(rawSOAP, false);

		return message;
	}

}
