/*
 * Shared base for handlers that turn a MessageBase into SOAP bytes. A subclass sets
 * typeRepository, messageInfo, typeMappingRegistry, message and returnIsVoid, then calls
 * generalSetup, then serialize, and reads the result from soapStream. The optional Header and the
 * Body are written through one writer into a body buffer. The Envelope start tag and the namespace
 * declarations collected by the body writer are then written to a second writer, and the body
 * bytes are appended, so namespaces first used in the body are declared on Envelope. Values
 * deferred into map while parts are encoded are finished inside Body after the parts.
 */
package com.obnefen.jaxrpc.c;

import com.obnefen.jaxrpc.a.b.j;
import com.obnefen.jaxrpc.a.MessageBase;
import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.util.d.bFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.apache.log4j.Category;

public abstract class SoapMessageEncoder extends d implements com.obnefen.jaxrpc.b.b {
	private static final Category log = Category.getInstance(SoapMessageEncoder.class);

	/**
	 * Receives the Envelope tags and, in serialize, the body bytes; this buffer ends up as the
	 * whole message.
	 */
	private ByteArrayOutputStream soapStreamEnvelope;
	private ByteArrayOutputStream soapStreamBody;

	protected TypeMappingRegistry typeMappingRegistry;
	protected com.obnefen.jaxrpc.a.b.e context;
	protected ByteArrayOutputStream soapStream;
	protected com.obnefen.jaxrpc.e.c map;
	protected com.obnefen.jaxrpc.e.TypeRegistry typeRepository;
	protected a_2 definition;
	protected MessageBase messageInfo;
	protected boolean returnIsVoid;
	protected com.obnefen.jaxrpc.b.a message;

	private com.obnefen.jaxrpc.util.d.b xmlWriterEnvelope;
	private com.obnefen.jaxrpc.util.d.b xmlWriterBody;

	/**
	 * Must run after typeRepository and messageInfo are set, since the context is built from them;
	 * each call creates new buffers, writers and a new deferred list. If creating a writer fails,
	 * the error is only logged and that writer stays unset.
	 */
	protected void generalSetup() {
		soapStreamEnvelope = new ByteArrayOutputStream();
		soapStreamBody = new ByteArrayOutputStream();
		bFactory xmlWriterFactory =
		bFactory.newInstance();
		try {
			xmlWriterEnvelope =
				xmlWriterFactory.createXMLWriter(soapStreamEnvelope, "UTF-8", false);
			xmlWriterBody =
				xmlWriterFactory.createXMLWriter(soapStreamBody, "UTF-8", false);
		} catch (UnsupportedEncodingException colab) {
			log.error("UnsupportedEncodingException occurred");
		} catch (IOException colab2) {
			log.error("IOException occurred");
		}

		map = new com.obnefen.jaxrpc.e.c();
		context =
			new com.obnefen.jaxrpc.a.b.e(typeRepository, messageInfo);
		context.setDeferredSerializations(map);
		context.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
		context.setTypeMappingRegistry(typeMappingRegistry);
	}

	protected void serialize() {

		// When returnIsVoid is true nothing is written, so soapStream ends as an empty buffer and
		// the message is zero bytes.
		if (!returnIsVoid) {

			/*
			 * encode the headers of the SOAP envelope
			 */
			int num =
				calculateNumberOfHeaderParts(messageInfo.getHeaderParts());
			if (num > 0) {
				Iterator i = messageInfo.getHeaderParts();
				// Header goes through the body writer so that it lands before Body in the bytes
				// later placed between the Envelope tags.
				xmlWriterBody.startElement(
					"http://schemas.xmlsoap.org/soap/envelope/",
					"Header");
				context.setMessagePartType(1);
				encodeParameters(
					messageInfo,
					i,
					xmlWriterBody,
					map,
					context,
					messageInfo.getPartUse());
				xmlWriterBody.endElement();
			}

			xmlWriterBody.startElement(
				"http://schemas.xmlsoap.org/soap/envelope/",
				"Body");
			context.setMessagePartType(2);
			// When getOperationStyle is true, the parts are wrapped in an element named after the
			// message; encodeMessageName opens it and it is closed after the parts.
			if (messageInfo.getOperationStyle()) {
				encodeMessageName(messageInfo, xmlWriterBody);
			}

			encodeParameters(
				messageInfo,
				messageInfo.getBodyParts(),
				xmlWriterBody,
				map,
				context,
				messageInfo.getPartUse());
				
			if (messageInfo.getOperationStyle()) {
				xmlWriterBody.endElement();
			}

			/*
			 * do multiref serialization
			 */
			if (map.size() > 0) {
				// The bound is read again on each pass, so entries added to map during this loop
				// are also finished.
				for (int j = 0; j < map.size(); j++) {
					com.obnefen.jaxrpc.e.d info =
						map.getInfoAt(j);
					com.obnefen.jaxrpc.a.b.d ser =
						context.findSerializer(info.getJavaType(), info.getXmlType(), info.getWsdlType(), false);
					ser.finishSerialization(
						info.getObject(),
						xmlWriterBody,
						info.getSerializationContext(),
						info.getWsdlType());
				}
			}

			// Closes Body; the Envelope is written only after this point, once the body writer has
			// seen every namespace it uses.
			xmlWriterBody.endElement();

			/*
			 * close the XML Writer
			 */
			xmlWriterBody.close();

			

			encodeSOAPEnvelope(xmlWriterEnvelope, xmlWriterBody);
			xmlWriterEnvelope.writeCData(new String(""));
			// The flush puts the Envelope start tag into its buffer before the raw body bytes are
			// appended; without it the body bytes could land ahead of that tag.
			xmlWriterEnvelope.flush();
			try {
				soapStreamEnvelope.write(soapStreamBody.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Closes Envelope after the appended body bytes.
			xmlWriterEnvelope.endElement();
			xmlWriterEnvelope.close();
		}

		soapStream = soapStreamEnvelope;

		// "mimeparts" is always set, to an empty iterator when there are none, so readers of the
		// message get an iterator in both cases.
		if (messageInfo.getNumberOfMimeParts() > 0) {
			message.put("mimeparts", messageInfo.getMimeParts());
		} else {
			message.put("mimeparts", (new LinkedList()).iterator());
		}
	}

	private int calculateNumberOfHeaderParts(Iterator headerParts) {
		int num = 0;
		while (headerParts.hasNext()) {
			com.obnefen.jaxrpc.a.ValuePart pd = (com.obnefen.jaxrpc.a.ValuePart) headerParts.next();

			// A request skips OUT parts and a response skips IN parts; INOUT parts count in both,
			// matching the filter in encodeParameters.
			if ((messageInfo.isRequest()
				&& pd.getParameterMode().equals(ParameterMode.OUT))
				|| (!messageInfo.isRequest()
					&& pd.getParameterMode().equals(ParameterMode.IN))) {
				//skip directions not matching the request/response we are handling
				continue;
			}
			num++;
		}
		return num;
	}

	protected void logSOAP(byte[] rawSOAP, boolean isRequest) {
		if (log.isDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			ByteArrayInputStream bais = new ByteArrayInputStream(rawSOAP);
			InputStreamReader isr = new InputStreamReader(bais);
			BufferedReader br = new BufferedReader(isr);

			try {
				String line = br.readLine();
				// Lines are joined with no separator, so the logged text is the message with its
				// line breaks removed.
				while (line != null) {
					buf.append(line);
					line = br.readLine();
				}
			} catch (IOException ioe) {
			}

			if (isRequest) {
				log.debug("SOAP Request:");
			} else {
				log.debug("SOAP Response:");
			}
			log.debug(buf.toString());
		}
	}

	
	protected void encodeParameters(
		MessageBase rpi,
		Iterator parts,
		com.obnefen.jaxrpc.util.d.b sr,
		com.obnefen.jaxrpc.e.c map,
		com.obnefen.jaxrpc.a.b.e ctx,
		boolean partUse) {
			
		// The iterator is not copied, so this loop consumes the caller's iterator and it cannot be
		// reused.
		Iterator partsCopy = parts;
		while (partsCopy.hasNext()) {
			com.obnefen.jaxrpc.a.ValuePart paramDesc =
				(com.obnefen.jaxrpc.a.ValuePart) partsCopy.next();

			if ((rpi.isRequest()
				&& paramDesc.getParameterMode().equals(ParameterMode.OUT))
				|| (!rpi.isRequest()
					&& paramDesc.getParameterMode().equals(ParameterMode.IN))) {
				//skip directions not matching the request/response we are handling
				continue;
			}
			if (log.isDebugEnabled()
				&& paramDesc.getValue() != null) {
				log.debug(
					"Encoding parameter: "
						+ paramDesc.getXmlType()
						+ " - "
						+ paramDesc.getClassType().getName()
						+ " - "
						+ paramDesc.getParameterMode()
						+ " - "
						+ paramDesc.getName()
						+ " - "
						+ paramDesc.getValue());
			}
			Object javaValue = paramDesc.getValue();

			com.obnefen.jaxrpc.i.b.JavaType javaType = paramDesc.getJavaType();
			com.obnefen.jaxrpc.a.b.d serializer = ctx.findSerializer(paramDesc, partUse);

			QName qname;
			String namespace;
			// Without the wrapper element the part name's own namespace is used; with it, a
			// serializer of type j gets the namespace of the part's XML type and any other
			// serializer gets null.
			if (!rpi.getOperationStyle()) {
				qname = paramDesc.getName();
				namespace = qname.getNamespaceURI();
			} else if (serializer instanceof j) {
				qname = paramDesc.getName();
				namespace = qname.getNamespaceURI();
				namespace =
					com.obnefen.jaxrpc.a.b.d.getURI(paramDesc.getXmlType());
			} else {
				qname = paramDesc.getName();
				namespace = qname.getNamespaceURI();
				namespace = null;
			}
			String local = qname.getLocalPart();
			serializer.serialize(
				local,
				namespace,
				javaValue,
				sr,
				ctx,
				javaType);
		}
	}
	

	/**
	 * Opens the wrapper element without closing it; serialize closes it after the parts. The
	 * encodingStyle attribute is added only when getPartUse returns false.
	 */
	protected void encodeMessageName(MessageBase operation, com.obnefen.jaxrpc.util.d.b xmlWriter) {
		QName qname = operation.getMessageQName();
		xmlWriter.startElement(qname.getNamespaceURI(), qname.getLocalPart());
		if (!operation.getPartUse()) {
			xmlWriter.writeAttribute(
				"encodingStyle",
				"http://schemas.xmlsoap.org/soap/envelope/",
				"http://schemas.xmlsoap.org/soap/encoding/");
		}
	}

	/**
	 * Leaves Envelope open; serialize appends the body bytes and then closes it.
	 */
	protected void encodeSOAPEnvelope(com.obnefen.jaxrpc.util.d.b envelopeXMLWriter,
									  com.obnefen.jaxrpc.util.d.b bodyXMLWriter) {
		if (log.isDebugEnabled()) {
			log.debug("encodeSOAPEnvelope");
		}
		//write the Envelope
		envelopeXMLWriter.startElement(
			"http://schemas.xmlsoap.org/soap/envelope/",
			"Envelope");

		//write out the namespace declarations so far
		Iterator decls =
			bodyXMLWriter.getNameSpaceDeclarations();
		while (decls.hasNext()) {
			com.obnefen.jaxrpc.util.d.a decl =
				(com.obnefen.jaxrpc.util.d.a) decls.next();
			envelopeXMLWriter.writeNamespaceDeclaration(
				decl.getPrefix(),
				decl.getUri());
		}
	}

	
}
