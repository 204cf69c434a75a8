/*
 * Converts archives that use the 1.4-style Sun descriptors. detect first looks for
 * META-INF/sun-application.xml and otherwise scans the archive with findSunDescriptors, which
 * fills sunDescriptorList. process reuses that list when it is not empty and passes it, with the
 * input's string form, to SunRIConverterHelper. It then writes the returned text to
 * META-INF/obnefen-app-conf.xml. The scan recurses into the modules named in application.xml
 * through findSubArchives.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.FileHandle;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Converts archives that follow the 1.4-style Sun descriptors by collecting them and generating
 * META-INF/obnefen-app-conf.xml.
 */
public class SunRIConverter extends AbstractStylesheetConverter
{
	private static final Category log;

	protected boolean xmlValidate = false;

	/**
	 * Shared between detect and process, so calling detect first spares process a second scan.
	 */
	protected List sunDescriptorList = new ArrayList();

	public String getName()
	{
		return "Sun Reference Implementation 1.4 converter";
	}

	public boolean detect(DirHandle input)
	{
		try
		{
			FileHandle sunAppConf = input.openFile("META-INF/sun-application.xml");
			if (sunAppConf != null)
			{
				log.info("Sun Enterprise archive v/1.4 detected");
				return true;
			}

			// Reached only when sun-application.xml is absent.
			this.findSunDescriptors(input);
			if (this.sunDescriptorList.size() > 0)
			{
				log.info("Sun Enterprise archive v/1.4 detected");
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
		if (this.sunDescriptorList.size() == 0)
		{
			this.findSunDescriptors(input);
		}

		// Create array
		FileHandle[] descriptors = new FileHandle[this.sunDescriptorList.size()];
		this.sunDescriptorList.toArray(descriptors);

		SunRIConverterHelper converter = new SunRIConverterHelper();
		String obnefenConfig = null;
		try
		{
			// If generation fails, obnefenConfig stays null and the stack trace is printed rather
			// than logged.
			obnefenConfig = converter.generateObnefenDescriptor(descriptors, input.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			// The output file is created under META-INF and closed in the finally block.
			out = new PrintWriter(input.createFile("META-INF/obnefen-app-conf.xml").getOutputStream());
			out.write(obnefenConfig);
		}
		catch (Exception e)
		{
			log.error("process", e);
		}
		finally
		{
			if (out != null)
				out.close();
		}
	}

	/**
	 * Sub-archives are searched only when META-INF exists, while WEB-INF is checked on its own, so
	 * a web module without META-INF is still scanned.
	 */
	protected void findSunDescriptors(DirHandle app)
	{
		DirHandle metaInf = app.openDir("META-INF");
		if (metaInf != null)
		{
			this.updateSunDescriptorList(metaInf);

			List subArchives = this.findSubArchives(app);
			for (Iterator i = subArchives.iterator(); i.hasNext();)
			{
				DirHandle sub = (DirHandle) i.next();

				this.findSunDescriptors(sub);
			}
		}

		DirHandle webInf = app.openDir("WEB-INF");
		if (webInf != null)
		{
			this.updateSunDescriptorList(webInf);
		}
	}

	protected void updateSunDescriptorList(DirHandle dir)
	{
	}

	/**
	 * Reads META-INF/application.xml: ejb and java children hold a module path, and web children
	 * hold it in web-uri. For example, <web><web-uri>shop.war</web-uri></web> opens shop.war.
	 * Other module types are printed to standard output, and a parse IOException prints its trace
	 * and returns the modules found so far.
	 */
	private List findSubArchives(DirHandle app)
	{
		List subArchives = new ArrayList();

		FileHandle appDesc = app.openFile("META-INF/application.xml");
		if (appDesc != null)
		{
			Document doc;
			try
			{
				doc = parseDocument(appDesc.getInputStream());
				Element appElement = doc.getRootElement();

				List moduleList = appElement.getChildren();

				for (Iterator i = moduleList.iterator(); i.hasNext();)
				{
					Element currentModule = (Element) i.next();

					if ("module".equals(currentModule.getName()))
					{
						// Find contenets of module
						for (Iterator j = currentModule.getChildren().iterator(); j.hasNext();)
						{
							Element currentArtifact = (Element) j.next();
							if ("ejb".equals(currentArtifact.getName()) || "java".equals(currentArtifact.getName()))
							{
								// The module path is opened as a nested volume within the
								// application, and its root directory is collected.
								subArchives.add(app.openVolume(currentArtifact.getTextTrim(), null).getRootDir());
							}
							else if ("web".equals(currentArtifact.getName()))
							{
								for (Iterator k = currentArtifact.getChildren().iterator(); k.hasNext();)
								{
									Element webChild = (Element) k.next();
									if ("web-uri".equals(webChild.getName()))
									{
										subArchives.add(app.openVolume(webChild.getTextTrim(), null).getRootDir());
									}
								}
							}
							else
							{
								System.out.println("Unhandled module type: "
										+ currentArtifact.getName());
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return subArchives;
	}

	static
	{
		log = Category.getInstance(SunRIConverter.class);
	}
}
