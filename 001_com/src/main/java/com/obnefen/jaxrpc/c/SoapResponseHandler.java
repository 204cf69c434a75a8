/*
 * Client-side response step: reads the raw response stream from the message, copies it into memory
 * for logging when debug is on, and parses it with SAX into a ResponseMessage built from the
 * request info that the request handler stored. Body parts are read in a first parse; if the
 * response has headers, the stream is reset and parsed again for them. Either the operation
 * exception or the return value is put under "returnValue". When no response is expected and no
 * exception is flagged, the Singleton instance is stored there instead.
 */
package com.obnefen.jaxrpc.c;

import com.obnefen.jaxrpc.a.a.k;
import com.obnefen.jaxrpc.a.RequestMessage;
import com.obnefen.jaxrpc.Singleton;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Category;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class SoapResponseHandler extends AbstractInputLoggingHandler implements com.obnefen.jaxrpc.b.b {
	private static final Category log = Category.getInstance(SoapResponseHandler.class);

	public com.obnefen.jaxrpc.b.a handleMessage(com.obnefen.jaxrpc.b.a message) throws Exception {

		InputStream stream = (InputStream) message.get("responseInputStream");
		/*
		 * log the SOAP response, if in debug mode
		 */
		if (log.isDebugEnabled()) {
			// logInput drains the original stream and replaces it with the in-memory copy, so this
			// only happens in debug mode.
			stream = logInput(stream);
		}

		com.obnefen.jaxrpc.client.CallImpl call =
			(com.obnefen.jaxrpc.client.CallImpl) message.get("call");
		call.getWSService().getMetaModel();

		com.obnefen.jaxrpc.a.ResponseMessage responseInfo =
			new com.obnefen.jaxrpc.a.ResponseMessage((RequestMessage) message.get("requestOperationInfo"));
		com.obnefen.jaxrpc.e.TypeRegistry typeRepository = (com.obnefen.jaxrpc.e.TypeRegistry) message.get("typeRepos");

		responseInfo.getBodyParts();

		boolean responseAvailableOnInput =
			responseInfo.responseAvailable() ? true : false;
		/*
		 * If exception has occurred now 
		 */

		if (((Boolean) message.get("exceptionOccurred")).booleanValue()) {
			responseAvailableOnInput = true;
		}

		if (responseAvailableOnInput) {

			com.obnefen.jaxrpc.a.d.TypeMappingRegistryImpl typeMappingRegistry =
				(com.obnefen.jaxrpc.a.d.TypeMappingRegistryImpl) message.get("typeMappingRegistry");

			c mimemessage =
				new c(stream, (String) message.get("Content-Type"));
			// For a multipart response, only the main part is parsed as SOAP.
			if (mimemessage.hasMimeParts()) {
				stream = mimemessage.getMainPartInput();
			}

			// mark/reset is needed for the header pass, and the non-closing wrapper keeps a
			// parser's close() from closing the stream before that reset.
			if (!stream.markSupported()) {
				stream = new NonClosingBufferedInputStream(this, stream);
			}

			com.obnefen.jaxrpc.a.a.d abr =
				new com.obnefen.jaxrpc.a.a.d(typeRepository, mimemessage);
			abr.setTypeMappingRegistry(typeMappingRegistry);

			/*
			 * create an XML reader and deserialize the response
			 */
			XMLReader sreader = null;
			try {
				sreader = XMLReaderFactory.createXMLReader();
			} catch (SAXException e) {
				log.error("Could not create XML reader");
				e.printStackTrace();
			}
			if (sreader != null) {
				try {
					// do not resolve external entities in the server's response
					sreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					sreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					log.debug("XML reader does not support disabling external entities");
				}
			}

			k resphandler =
				new k(abr, responseInfo);
			sreader.setContentHandler(resphandler);
			sreader.setErrorHandler(resphandler);

			// A BufferedInputStream drops the mark once more than 16384 bytes have been read past
			// it, so for a 20000-byte response the reset for the header pass throws IOException,
			// which is caught and logged below. The in-memory copy used in debug mode ignores this
			// limit.
			stream.mark(16384);

			InputSource xmlInput = new InputSource(stream);
			try {
				// The first pass uses section 0; the header pass switches to section 1 on the same
				// ResponseMessage.
				responseInfo.setCurrentSection(0);
				sreader.parse(xmlInput);

				// If we are also interested in deserializing the headers we can do it here
				// by setting the "currentSection" of the response info.
				if (responseInfo.hasHeaders()) {
					responseInfo.setCurrentSection(1); // Sets the section - in this case marks that we want to read the header.
					stream.reset();
					k resphandler2 =
						new k(abr, responseInfo);
					sreader.setContentHandler(resphandler2);
					sreader.setErrorHandler(resphandler2);
					sreader.parse(new InputSource(stream));
				}
			} catch (IOException ie) {
				log.error("IOException when parsing response input from server", ie);
				log.error(responseInfo.toString());

			} catch (SAXException se) {
				// A SAXException that arrives after an operation exception has been recorded is
				// not logged.
				if (responseInfo.getOperationException() == null) {
					log.error(
						"SAXException when parsing response input from server",
						se);
					log.error(responseInfo.toString());
				}
			} finally {
				// myClose closes the wrapped stream, since close() on the wrapper does nothing.
				if (stream instanceof NonClosingBufferedInputStream) {
					((NonClosingBufferedInputStream) stream).myClose();
				} else {
					stream.close();
				}
			}

			// A recorded operation exception takes precedence over any parsed return value.
			if (responseInfo.getOperationException() != null) {
				message.put("returnValue", responseInfo.getOperationException());
			} else {
				message.put("returnValue", responseInfo.getReturnValue());
			}
		} else {
			message.put("returnValue", Singleton.getInstance());
		}
		return message;
	}

	
}
