/*
 * Turns an incoming SOAP request stream into a request operation object by parsing it with a SAX
 * reader. It takes the stream, content type, WSDL metadata, port component and data layer factory
 * from the message context. MIME parts are stripped first, and a deserializer is built from the
 * metadata. A plain or dynamic request operation is chosen from the binding style and operation
 * count and stored under "messageInfo" before parsing. The body is parsed first; if the operation
 * reports headers, the stream is rewound and parsed again for the header section.
 */
package com.obnefen.jaxrpc.c;

import com.obnefen.eas.api.metamodel.PortComponent;
import com.obnefen.jaxrpc.a.a.k;
import com.obnefen.jaxrpc.a.DynamicRequestOperation;
import com.obnefen.jaxrpc.a.RequestOperation;
import com.obnefen.jaxrpc.f.d.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.mail.MessagingException;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.apache.log4j.Category;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Deserialization topic handler, responsible for deserializing from a SOAP
 * document to a MessageInfo representation.
 */
public class DeserializationHandler extends AbstractInputLoggingHandler implements com.obnefen.jaxrpc.b.b {

    /**
     * Debug level on this logger also decides whether the input stream is wrapped for logging.
     */
    private static final Category log = Category.getInstance(DeserializationHandler.class);

    /**
     * Returns the same context it receives, either with "messageInfo" added, or also with
     * "operationException" when parsing stopped on an operation fault.
     */
    @SuppressWarnings("unchecked")
	public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a messageContext) {

        if (log.isDebugEnabled()) {
            log.debug("Deserialization started");
        }

        // Get the input stream

        InputStream is = (InputStream) messageContext.get("requestInputStream");

        // The stream returned by logInput replaces the original, so every later read goes through
        // it.
        if (log.isDebugEnabled()) {
            is = logInput(is);
        }

        // Process the input stream, removing mime parts if this is a mime SOAP
        // envelope

        c mm;
        try {
            mm = new c(is, (String) messageContext.get("Content-Type"));
            // With MIME parts only the main part is parsed; otherwise the original stream is used
            // unchanged.
            if (mm.hasMimeParts()) {
                is = mm.getMainPartInput();
            }
        } catch (MessagingException e) {
            // The checked MessagingException becomes an unchecked JAXRPCException, so this method
            // declares no checked exceptions.
            throw new JAXRPCException("MessagingException", e);
        }

        // Get information about the operation to be invoked

        a_2 metaDataFacade = (a_2) messageContext.get("wsdlMetaModel");
        TypeMappingRegistry typeMappingRegistry = metaDataFacade.getTypeMappingRegistry();
        com.obnefen.jaxrpc.e.TypeRegistry tr = metaDataFacade.getTypeRepository();

        // Create the deserializer

        com.obnefen.jaxrpc.a.a.d deserializer = new com.obnefen.jaxrpc.a.a.d(metaDataFacade.getTypeRepository(), mm);
        deserializer.setTypeMappingRegistry(typeMappingRegistry);
        deserializer.setRequest(true);

        // Create the XML Reader

        XMLReader xmlReader = null;
        try {
            xmlReader = XMLReaderFactory.createXMLReader();
        } catch (SAXException e) {
            log.error("XMLReaderFactory.createXMLReader failed", e);
            throw new JAXRPCException("createXMLReader", e);
        }

        // Do not resolve external entities of the incoming message
        try {
            // A parser that rejects these features throws SAXException, which is ignored, so
            // parsing then goes on with that parser's own entity settings.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // The parser does not support these features
        }

        // find the operation

        PortComponent portComponent = (PortComponent) messageContext.get("portComponent");
        // The SEI class name comes from the port component's WSDL port, its binding, its port type
        // and that port type's Java interface.
        String seiClassName = metaDataFacade.findWSDLPort(portComponent.getWSDLPort().asQName().getLocalPart())
                .getBinding().getPortType().getJavaInterface().asFullyQualifiedName();

        com.obnefen.jaxrpc.f.c.ExtendedSEIDataLayer metaDataFactory = ((com.obnefen.jaxrpc.f.c.DataLayerFactory) messageContext.get("dataLayerFactory")).getExtendedSEIDataLayer(seiClassName);

        // Detect if it is a RPC style or document style call

        String operationStyle = metaDataFactory.getStyle();
        RequestOperation messageInfo;
        // Any style other than exactly "rpc" takes the document path below.
        if (operationStyle.equals("rpc")) {
            messageInfo = new RequestOperation(metaDataFactory, tr);
        } else {
            com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer operationMetaDataFacade = null;
            // Only an SEI with exactly one operation gets a fixed operation name; with zero or two
            // or more operations the facade stays null and a dynamic operation is used.
            Iterator it = metaDataFactory.getSEIOperationDataLayers();
            if (it.hasNext()) {
                operationMetaDataFacade = (com.obnefen.jaxrpc.f.c.ExtendedOperationDataLayer) it.next();
                if (it.hasNext()) {
                    operationMetaDataFacade = null;
                }
            }
            if (operationMetaDataFacade != null) {
                messageInfo = new RequestOperation(metaDataFactory, tr);
                try {
                    messageInfo.setOperationQName(operationMetaDataFacade.getName());
                } catch (com.obnefen.jaxrpc.a.OperationNameException e) {
                    // If the single operation's name is rejected, the dynamic operation is used
                    // instead of failing.
                    messageInfo = new DynamicRequestOperation(metaDataFactory, tr, metaDataFacade);
                }
            } else {
                messageInfo = new DynamicRequestOperation(metaDataFactory, tr, metaDataFacade);
            }
        }

        // Push the MessageInfo down to the next topic handler

        messageContext.put("messageInfo", messageInfo);

        if (log.isDebugEnabled()) {
            log.debug("MessageInfo type: " + messageInfo.getClass().getName());
        }

        // Create the ContentHandler responsible for parsing the message

        k messageContentHandler = new k(deserializer, messageInfo);

        xmlReader.setContentHandler(messageContentHandler);
        xmlReader.setErrorHandler(messageContentHandler);

        try {
            // Section 0 is the first pass over the document; section 1 below is the header pass.
            messageInfo.setCurrentSection(0);
            try {
                // Wrap the stream so that it supports mark and reset
                if (!is.markSupported()) {
                    is = new NonClosingBufferedInputStream(this, is);
                }
                // The mark lets the header pass re-read the same bytes from the start. The 16384
                // limit bounds how much can be read before the reset must still work.
                is.mark(16384);

                InputSource source = new InputSource(is);
                xmlReader.parse(source);
            } catch (SAXException e) {
                // When headers were found, a SAX error in the first pass is swallowed so the
                // header pass still runs; otherwise it goes to the outer handler.
                if (!messageInfo.hasHeaders()) {
                    throw e;
                }
            }
            if (messageInfo.hasHeaders()) {
                messageInfo.setCurrentSection(1);
                // The header pass needs a fresh content handler, because each handler is bound to
                // one parse of the document.
                is.reset();

                // Create a new ContentHandler that is responsible for parsing
                // the headers section
                messageContentHandler = new k(deserializer, messageInfo);
                xmlReader.setContentHandler(messageContentHandler);
                xmlReader.setErrorHandler(messageContentHandler);
                InputSource source = new InputSource(is);
                xmlReader.parse(source);
            }
        } catch (IOException e) {
            log.error("Error while parsing SOAP", e);
            throw new JAXRPCException("parse", e);
        } catch (SAXException e) {

            // An operation fault recorded during parsing is returned through the context instead
            // of thrown, so later handlers can report it.
            if (messageInfo.getOperationException() != null) {
                // Pass the operation exception on in the message context

                messageContext.put("operationException", messageInfo.getOperationException());
                return messageContext;
            }

            log.error("Error while parsing SOAP", e);
            // Only the SAX error's cause is wrapped, not the SAXException itself.
            throw new JAXRPCException("Error while parsing SOAP, Cause:", e.getCause());
        }

        // Logs the whole parsed operation and its message QName only at debug level.
        if (log.isDebugEnabled()) {
            log.debug(messageInfo.toString());
        }

        if (log.isDebugEnabled()) {
            log.debug("messageQName: " + messageInfo.getMessageQName());
        }

        // Finished. Return the MessageContext

        return messageContext;
    }
}
