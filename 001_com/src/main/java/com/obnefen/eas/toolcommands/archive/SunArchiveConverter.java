/*
 * Converts archives that carry the 1.3 Sun descriptor. detect reports whether
 * META-INF/sun-j2ee-ri.xml exists. process transforms that file with the stylesheet through the
 * base class, then appends an application-client element for each java module listed in
 * META-INF/application.xml. It finally stores the resulting document in the archive with
 * storeObnefenDescriptorInArchive.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Converts archives that carry META-INF/sun-j2ee-ri.xml into a Obnefen descriptor using the
 * sun2trifork.xsl stylesheet.
 */
public class SunArchiveConverter extends AbstractStylesheetConverter
{
	private static final Category log;

	protected boolean xmlValidate = false;

	public String getName()
	{
		return "Sun Reference Implementation 1.3 converter";
	}

	/**
	 * Returns true only when openFile finds the descriptor; any exception is logged and treated as
	 * not detected.
	 */
	public boolean detect(DirHandle input)
	{
		try
		{
			FileHandle sunAppConf = input.openFile("META-INF/sun-j2ee-ri.xml");
			if (sunAppConf != null)
			{
				log.info("Sun Enterprise archive (ear) detected");
				return true;
			}
		}
		catch (Exception e)
		{
			log.error("detect", e);
		}

		return false;
	}

	public void process(DirHandle input)
	{
		FileHandle sunAppConf = null;
		InputStream in = null;
		try
		{
			sunAppConf = input.openFile("META-INF/sun-j2ee-ri.xml");

			in = sunAppConf.getInputStream();
		}
		catch (Exception e)
		{
		}

		Document doc = this.parseAndTransformDocument(in, "sun2trifork.xsl");
		doc = this.addClientApplications(doc, input);

		// Raw format with a one-space indent, used only for the debug dump below.
		XMLOutputter outp = new XMLOutputter(Format.getRawFormat().setIndent(" "));

		// The debug dump goes to standard output rather than to the log.
		if (log.isDebugEnabled())
			System.out.println(outp.outputString(doc));

		storeObnefenDescriptorInArchive(doc, input);
	}

	/**
	 * Returns doc unchanged when META-INF/application.xml cannot be opened.
	 */
	protected Document addClientApplications(Document doc, DirHandle appContent)
	{
		Document appXm = null;
		InputStream appXmlIn;

		try
		{
			FileHandle applicationXml = appContent.openFile("META-INF/application.xml");
			appXmlIn = applicationXml.getInputStream();
		}
		catch (Exception e)
		{
			return doc;
		}

		appXm = parseDocument(appXmlIn);

		FileHandle sunAppConf = null;
		InputStream in = null;

		// Find any java clients
		for (Element module : (List<Element>) appXm.getRootElement().getChildren("module"))
		{
			// Modules without a java child, such as ejb or web modules, are skipped.
			String java = module.getChildTextTrim("java");
			if (java == null)
				continue;

			try
			{
				// The java text is the path of the client jar inside the archive, which is opened
				// as a nested volume.
				DirHandle clientApp = appContent.openVolume(java, null).getRootDir();
				if (clientApp == null)
				{
					log.error(new StringBuffer().append("No client jar found for java module \"")
							.append(java).append("\"").toString());
					continue;
				}

				sunAppConf = clientApp.openFile("META-INF/sun-j2ee-ri.xml");
				if (sunAppConf == null)
				{
					if (log.isDebugEnabled())
						log.debug(new StringBuffer().append("META-INF/sun-j2ee-ri.xml not found in client jar ").append(clientApp).toString());
					continue;
				}

				in = sunAppConf.getInputStream();
			}
			catch (IOException e)
			{
				log.error("", e);
			}

			Document obnefenClient = parseAndTransformDocument(in, "sun2trifork.xsl");

			// extract application-client element
			Element e = obnefenClient.getRootElement().getChild("application-client");
			if (e != null)
			{
				// add uri as first child element
				Element uri = new Element("uri");
				uri.setText(java);
				e.getChildren().add(0, uri);

				// add it as application-client to the root element
				doc.getRootElement().addContent((Element) e.clone());
			}

		}
		return doc;
	}

	static
	{
		log = Category.getInstance(SunArchiveConverter.class.getName());
	}
}
