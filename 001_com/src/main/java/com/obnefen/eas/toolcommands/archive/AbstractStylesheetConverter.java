/*
 * Base for archive converters that parse a deployment descriptor from a stream and run it through
 * an XSLT stylesheet from the install directory. The result gets a fixed obnefen-app-conf DOCTYPE.
 * storeObnefenDescriptorInArchive writes that document to META-INF/obnefen-app-conf.xml in the
 * target directory. Subclasses supply getName, detect and process, and can reach the helpers only
 * in that order: parse and transform, then store. Each helper logs its failures and returns null
 * or nothing instead of throwing.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.p;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Category;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.DefaultJDOMFactory;
import org.jdom.JDOMFactory;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public abstract class AbstractStylesheetConverter implements ArchiveConverter
{
	/**
	 * Selects DTD validation in parseDocument. It is false unless a subclass changes it.
	 */
	protected boolean xmlValidate = false;
	
	protected Document parseDocument(InputStream in)
	{
		DOMErrorHandler errorHandler = new DOMErrorHandler("obnefen descriptor");

		try {
			Document doc;

			// Setting the default locale to English changes it for the whole JVM, not just for
			// this parse.
			Locale def = Locale.getDefault();
			if (!Locale.ENGLISH.equals(def)) {
				if (log.isDebugEnabled()) log.debug("Changing locale from "+def+" to "+Locale.ENGLISH);
				Locale.setDefault(Locale.ENGLISH);
			}

			SAXBuilder builder = new SAXBuilder(null);

			if (!this.xmlValidate) {
				if (log.isDebugEnabled()) log.debug("Running without XML validation "+this);
				builder.setValidation(false);
			} else {
				if (log.isDebugEnabled()) log.debug("Running with XML validation "+this);

				builder.setValidation(true);
			}

			builder.setEntityResolver(new p());

			// The handler only logs. Recoverable validation errors therefore do not stop the
			// build, while a fatal error still makes build throw.
			builder.setErrorHandler(errorHandler);

			doc = builder.build(in);
			return doc;
		} catch (Exception e) {
			log.error("parseDocument", e);
			return null;
		}
	}

	/**
	 * Parses the stream, transforms it with the named stylesheet and sets the fixed DOCTYPE. If
	 * parsing or transforming yields null, the setDocType call fails, and the catch below returns
	 * null.
	 */
	protected Document parseAndTransformDocument(InputStream in, String xslt)
	{
		try {
			Document d = parseDocument(in);

			log.debug("Install dir: "+System.getProperty("obnefen.install.dir"));

			File egjdDir = Util.getFile("obnefen.install.dir");

			// The stylesheet path is install dir/lib/xml/xslt. For example, an install dir of
			// /opt/eas and xslt "ejb.xsl" give /opt/eas/lib/xml/ejb.xsl.
			Document result = transformDocument(d, new File(egjdDir, "lib"+File.separator+"xml"+File.separator+xslt));

			if (log.isDebugEnabled()) log.debug("Result: "+result);

			JDOMFactory factory = new DefaultJDOMFactory();

			String defaultPublicID = "-//Obnefen Technologies//DTD Obnefen Application Descriptor1.0//EN";
			String defaultSystemID = "http://vendor.example/j2ee/dtds/app-conf_1_0.dtd";
			String rootElement = "obnefen-app-conf";
			DocType docType = factory.docType(rootElement, defaultPublicID, defaultSystemID);

			// Whatever DOCTYPE the stylesheet produced is replaced with the fixed obnefen-app-conf
			// identifiers.
			result.setDocType(docType);

			// Output document
			return result;
		} catch (Exception e) {
			log.error("parseDocument", e);
			return null;
		}

	}

	/**
	 * Compiles the stylesheet file on every call and transforms the JDOM document into a new JDOM
	 * document. A TransformerException is logged and yields null. Other runtime failures
	 * propagate.
	 */
	protected Document transformDocument(Document doc, File xsltFile) throws JDOMException
	{
		try {
			// Extensible StyleSheet Lang Transformed needed to modify XML file
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// Set up transformation and create Document
			StreamSource xsltStreamSource = new StreamSource(xsltFile);
			Transformer transformer = tFactory.newTransformer(xsltStreamSource);
			// Transform into a JDOM document
			JDOMResult jdomResult = new JDOMResult();
			JDOMSource source = new JDOMSource(doc);
			// Provide the input
			transformer.transform(source, jdomResult);
			// Output document
			return jdomResult.getDocument();
		} catch (TransformerException te) {
			log.error("XSLT Transformation failed", te);
			return null;
		}
	}
	
	protected void storeObnefenDescriptorInArchive(Document document, DirHandle out)
	{
		// Raw format with a one-space indent.
		XMLOutputter o = new XMLOutputter(Format.getRawFormat().setIndent(" "));

		try {
			// The writer is kept in the shared out field so the finally block can close it. Any
			// failure while creating or writing the file is logged and not rethrown.
			this.out = new PrintWriter( out.createFile("META-INF/obnefen-app-conf.xml").getOutputStream() );

			this.out.write(o.outputString(document));
		} catch (Exception e) {
			log.error("process", e);
		} finally {
			if (this.out != null) this.out.close();
		}
	}
	
	/**
	 * Logs each SAX problem with the given label and line. The column is left out when the parser
	 * reports -1. Errors and warnings are never rethrown.
	 */
	class DOMErrorHandler implements ErrorHandler
	{

		String filename;

		public DOMErrorHandler(String filename)
		{
			this.filename = filename;
		}

		public void error(SAXParseException e)
		{
			log.error("Parse error "+filename+", line "+e.getLineNumber()+(e.getColumnNumber() == -1 ? "" : ", column "+e.getColumnNumber())+": "+e.getMessage());
		}

		public void fatalError(SAXParseException e)
		{
			log.error("Fatal parse error "+filename+", line "+e.getLineNumber()+(e.getColumnNumber() == -1 ? "" : ", column "+e.getColumnNumber())+": "+e.getMessage());
		}

		public void warning(SAXParseException e)
		{
			log.warn("Parse warning "+filename+", line "+e.getLineNumber()+(e.getColumnNumber() == -1 ? "" : ", column "+e.getColumnNumber())+": "+e.getMessage());
		}
	}
	
	private final static Category log = Category.getInstance(AbstractStylesheetConverter.class.getName());

	protected PrintWriter out;

	public abstract String getName();
	public abstract boolean detect(DirHandle in);
	public abstract void process(DirHandle out);
}
