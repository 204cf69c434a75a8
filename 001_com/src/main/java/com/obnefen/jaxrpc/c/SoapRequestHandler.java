/*
 * Client-side request step: builds a RequestMessage from the call stored in the message, and takes
 * the type registry and type mapping registry from the service's metamodel, or creates new ones
 * when there is none. It stores these and the request info in the message for the response
 * handler, then encodes the request and stores the SOAP bytes under "soapRequest".
 */
package com.obnefen.jaxrpc.c;

import com.obnefen.jaxrpc.a.RequestMessage;
import com.obnefen.jaxrpc.a.d.TypeMappingRegistryImpl;

import org.apache.log4j.Category;

public class SoapRequestHandler extends SoapMessageEncoder implements com.obnefen.jaxrpc.b.b {
	private static final Category log = Category.getInstance(SoapRequestHandler.class);

	public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a message) {
		com.obnefen.jaxrpc.client.CallImpl call = (com.obnefen.jaxrpc.client.CallImpl) message.get("call");
		definition = call.getWSService().getMetaModel();
		messageInfo = new RequestMessage(call, definition);
		message.put("requestOperationInfo", messageInfo);

		this.message = message;

		if (log.isDebugEnabled())
			log.debug(messageInfo.toString());
		if (definition != null) {
			typeRepository = definition.getTypeRepository();
			typeMappingRegistry = definition.getTypeMappingRegistry();
		} else {
			typeRepository = new com.obnefen.jaxrpc.e.TypeRegistry();
			// With no metamodel, the new registry holds only the SOAP 1.1 mapping that its
			// constructor registers.
			typeMappingRegistry = new TypeMappingRegistryImpl(typeRepository);
		}
		// SoapResponseHandler reads "typeRepos", "typeMappingRegistry" and "requestOperationInfo"
		// back from the message, so these keys must stay in step with it.
		message.put("typeRepos", typeRepository);
		message.put("typeMappingRegistry", typeMappingRegistry);

		if (log.isDebugEnabled())
			log.debug("encoding operation: " + messageInfo.getOperationQName());

		// serialize request into SOAP
		generalSetup();
		serialize();
		byte[] rawSOAP = soapStream.toByteArray();
		message.put("soapRequest", rawSOAP);
		if (log.isDebugEnabled())
			logSOAP(rawSOAP, true);

		return message;
	}

	
}
