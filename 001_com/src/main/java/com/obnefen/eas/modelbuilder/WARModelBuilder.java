/*
 * Builds a web application model from WEB-INF/web.xml by using three visitor objects, which the
 * constructor registers in a fixed order. preBuild creates the verifiers, gives three of them to
 * the web-services client visitor and adds WEB-INF/classes and the WEB-INF/lib jars to the
 * factory's class path. postBuild reads the model that the visitors have filled in and checks its
 * servlets, JSPs and mappings. It then registers tag libraries, runs the queued fixups and starts
 * further builders for web services, JAX-RPC mappings, application config and portlets. postBuild
 * uses the verifiers, so preBuild has to run before it.
 */
package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.modelbuilder.a.a;
import com.obnefen.eas.modelbuilder.a.b;
import com.obnefen.eas.modelbuilder.a.c;
import com.obnefen.eas.modelbuilder.a.o;
import com.obnefen.eas.modelbuilder.b.n;
import com.obnefen.eas.util.Util;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

public class WARModelBuilder extends ModelBuilder
{
	/**
	 * This and the other three verifiers are null until preBuild assigns them; postBuild calls all
	 * of them.
	 */
	protected o warVerifier;

	protected a webServicePortReferenceVerifier;

	protected b webServiceReferenceVerifier;

	protected c webServiceHandlerVerifier;

	/**
	 * postBuild reads the web application and the fixup list from this visitor, and the other two
	 * visitors are given it when they are built.
	 */
	protected n warVisitMethods;

	protected com.obnefen.eas.modelbuilder.b.b webServicesClientVisitMethods;

	protected com.obnefen.eas.modelbuilder.b.c connectorClientVisitMethods;

	public WARModelBuilder(DirHandle topDir, String uri,
			MetaModelFactory factory, boolean validating, File obnefenDescriptor)
	{
		super(topDir, uri, factory, validating, obnefenDescriptor);

		// Has to be created first, because the next two constructors take it as an argument.
		this.warVisitMethods = new n(factory, this);
		this.addVisitMethodObject(warVisitMethods);

		this.webServicesClientVisitMethods = new com.obnefen.eas.modelbuilder.b.b(factory, this,
				warVisitMethods);
		this.addVisitMethodObject(webServicesClientVisitMethods);

		this.connectorClientVisitMethods = new com.obnefen.eas.modelbuilder.b.c(
				factory, this, warVisitMethods);
		this.addVisitMethodObject(connectorClientVisitMethods);
	}

	@Override
	protected void preBuild()
	{
		warVerifier = new o();
		webServicePortReferenceVerifier = new a();
		webServiceReferenceVerifier = new b();
		webServiceHandlerVerifier = new c();

		webServicesClientVisitMethods
				.setWebServiceHandlerVerifier(webServiceHandlerVerifier);
		webServicesClientVisitMethods
				.setWebServicePortRefVerifier(webServicePortReferenceVerifier);
		webServicesClientVisitMethods
				.setWebServiceRefVerifier(webServiceReferenceVerifier);

		// A WAR nested in an archive has uri plus "!" put in front of its class path entries, e.g.
		// uri "shop.war" gives "shop.war!WEB-INF/classes"; a standalone WAR (uri null) gets no
		// prefix.
		String prefix = uri == null ? "" : new StringBuffer(uri).append("!")
				.toString();

		factory.handleManifest(topDir);
		factory.expandClassPath(new StringBuffer(prefix).append("WEB-INF/classes").toString());

		DirHandle lib = topDir.openDir("WEB-INF/lib");
		if (lib != null)
		{
			if (log.isDebugEnabled())
			{
				log.debug(new StringBuffer("found lib/ in WAR: ")
						.append(lib)
						.toString());
			}

			// Only .jar names are added, each with a trailing "!", e.g.
			// "shop.war!WEB-INF/lib/x.jar!"; other files in lib are ignored.
			String[] filenames = lib.list();
			for (int i = 0; i < filenames.length; i++)
			{
				if (filenames[i].endsWith(".jar"))
				{
					factory.expandClassPath(new StringBuffer(prefix).append("WEB-INF/lib/").append(filenames[i]).append("!").toString());
				}
			}
		}
		else
		{
			if (log.isDebugEnabled())
			{
				log.debug("no lib/ in WAR");
			}
		}
	}

	/**
	 * Set in the static initializer at the end of the class.
	 */
	private static final Category log;
	
	@Override
	protected void postBuild()
	{

		WebApplication webApp = (WebApplication) warVisitMethods
				.getWebApplication();

		warVerifier.verifyLoginConfig(webApp);

		// The Class used to filter each element type is loaded once into its static field; every
		// servlet, JSP, servlet mapping and filter mapping is then passed to the matching verify
		// call.
		ServletComponent[] servletComps = (ServletComponent[]) webApp
				.selectModelElements(new TypePredicate(
						servletComponentClass == null ? (servletComponentClass = getClass("com.obnefen.eas.api.metamodel.ServletComponent"))
								: servletComponentClass),
						new ServletComponent[0]);

		for (int i = 0; i < servletComps.length; i++)
		{
			warVerifier.verifyServlet(servletComps[i]);
		}

		JSPComponent[] jspComps = (JSPComponent[]) webApp.selectModelElements(
				new TypePredicate(jspComponentClass == null ? (jspComponentClass = getClass("com.obnefen.eas.api.metamodel.JSPComponent"))
						: jspComponentClass), new JSPComponent[0]);

		for (int i = 0; i < jspComps.length; i++)
		{
			warVerifier.verifyJSP(jspComps[i]);
		}

		ServletMapping[] servletMappings = (ServletMapping[]) webApp
				.selectModelElements(new TypePredicate(
						servletMappingClass == null ? (servletMappingClass = getClass("com.obnefen.eas.api.metamodel.ServletMapping"))
								: servletMappingClass),
						new ServletMapping[0]);

		for (int i = 0; i < servletMappings.length; i++)
		{
			warVerifier.verifyServletMapping(servletMappings[i]);
		}

		FilterMapping[] filterMappings = (FilterMapping[]) webApp
				.selectModelElements(new TypePredicate(
						filterMappingClass == null ? (filterMappingClass = getClass("com.obnefen.eas.api.metamodel.FilterMapping"))
								: filterMappingClass),
						new FilterMapping[0]);

		for (int i = 0; i < filterMappings.length; i++)
		{
			warVerifier.verifyFilterMapping(filterMappings[i]);
		}

		// Scans WEB-INF itself and then every entry that opens as a directory, except those whose
		// names start with "lib" or "classes"; because the check is startsWith, a folder named
		// "libraries" is also skipped.
		DirHandle dir = topDir.openDir("/WEB-INF");
		if (dir != null)
		{
			findTldFiles(dir, "/WEB-INF");

			String[] files = dir.list();

			for (int i = 0; i < files.length; i++)
			{
				if (!files[i].startsWith("lib")
						&& !files[i].startsWith("classes"))
				{

					DirHandle subDir = dir.openDir(files[i]);
					if (subDir != null)
					{
						findTldFiles(subDir, new StringBuffer("/WEB-INF/")
								.append(files[i]).toString());
					}
				}
			}
		}

		// now process any jar and tld files in WEB-INF/lib
		DirHandle libDir = topDir.openDir("WEB-INF/lib");
		if (libDir != null)
		{
			String[] files = libDir.list();

			Map library = webApp.getTagLibMap();

			for (int i = 0; i < files.length; i++)
			{
				// .jar and .tld files here are both passed to loadAndRegisterTaglib by their
				// /WEB-INF/lib path.
				if (files[i].endsWith(".jar") || files[i].endsWith(".tld"))
				{
					loadAndRegisterTaglib(new StringBuffer("/WEB-INF/lib/").append(files[i])
							.toString());
				}
			}
		}

		// search in lib/tld for built in TLD's
		DirHandle curTopDir = null;
		// topDir is pointed at the install root only for the built-in lib/tld search, and the
		// finally block sets it back. This means the WEB-INF/tags lookup and the later builders
		// use the WAR again, even when opening the volume throws.
		curTopDir = topDir;
		try
		{
			topDir = com.obnefen.util.dir.Volume.openVolume(
					Util.getFile("obnefen.install.dir"), null).getRootDir();

			// do the actual search here
			DirHandle tldDir = topDir.openDir("lib").openDir("tld");
			if (tldDir != null)
			{
				findTldFiles(tldDir, "lib/tld");
			}

		}
		catch (IOException e)
		{
			// The built-in libraries are skipped; the build goes on without them.
			log.warn("Error searching for builtin tld files", e);
		}
		finally
		{
			topDir = curTopDir;
		}

		// Only .tag or .tagx files that sit directly in a directory cause that directory to be
		// loaded.
		DirHandle tagDir = topDir.openDir("WEB-INF/tags");
		if (tagDir != null)
		{
			findTagDirs(tagDir, "/WEB-INF/tags");
		}

		// Run model fixups collected by the visit methods
		Iterator it = warVisitMethods.postFixups.iterator();

		while (it.hasNext())
		{
			((Runnable) it.next()).run();
		}

		// Associate Web Services
		if (topDir
				.openFile(WebServicesModelBuilder.WEBSERVICES_WAR_DESCRIPTOR_PATH) != null)
		{
			// Runs only if the WAR contains the web services descriptor.
			new WebServicesModelBuilder(topDir, webApp, factory, xmlValidating)
					.build();
		}

		Iterator jaxRpcMappingIt = webServicesClientVisitMethods
				.getWebServiceRefs().iterator();

		while (jaxRpcMappingIt.hasNext())
		{
			WebServiceReference ref = (WebServiceReference) jaxRpcMappingIt
					.next();

			String mappingFileName = ref.getJAXRPCMappingFile();

			// References with no mapping file stay unchanged. Otherwise the mapping is built from
			// the WAR, its WSDL file name is set to the mapping file name, and the mapping is
			// attached to the reference.
			if (mappingFileName != null)
			{
				JavaWSDLMapping javaWSDLMapping = (JavaWSDLMapping) new JAXRPCMappingFileModelBuilder(
						topDir, ref, factory, xmlValidating).build();
				javaWSDLMapping.setWsdlFileName(mappingFileName);
				ref.setJavaWSDLMapping(javaWSDLMapping);
			}
		}

		if (uri == null)
		{
			// Application-level config is built here only for a standalone WAR (uri null).
			new ObnefenAppConfModelBuilder(topDir, webApp, factory, xmlValidating,
					obnefenDescriptor).build();
		}

		// Log any verification issues
		warVerifier.resetWarningIterator();
		warVerifier.resetErrorIterator();
		webServicePortReferenceVerifier.resetWarningIterator();
		webServicePortReferenceVerifier.resetErrorIterator();
		webServiceReferenceVerifier.resetWarningIterator();
		webServiceReferenceVerifier.resetErrorIterator();
		webServiceHandlerVerifier.resetWarningIterator();
		webServiceHandlerVerifier.resetErrorIterator();

		while (warVerifier.hasNextWarning())
		{
			log.warn((warVerifier.nextWarning()).getText());
		}

		while (warVerifier.hasNextError())
		{
			log.error((warVerifier.nextError()).getText());
		}

		// WebService verification

		while (webServicePortReferenceVerifier.hasNextWarning())
		{
			log
					.warn((webServicePortReferenceVerifier.nextWarning())
							.getText());
		}

		while (webServiceReferenceVerifier.hasNextWarning())
		{
			log
					.warn((webServiceReferenceVerifier.nextWarning())
							.getText());
		}

		while (webServiceHandlerVerifier.hasNextWarning())
		{
			log.warn((webServiceHandlerVerifier.nextWarning())
					.getText());
		}

		while (webServicePortReferenceVerifier.hasNextError())
		{
			log.error((webServicePortReferenceVerifier.nextError())
					.getText());
		}

		while (webServiceReferenceVerifier.hasNextError())
		{
			log
					.error((webServiceReferenceVerifier.nextError())
							.getText());
		}

		while (webServiceHandlerVerifier.hasNextError())
		{
			log.error((webServiceHandlerVerifier.nextError())
					.getText());
		}

		// Portlets can be turned off with the system property obnefen.portlets.disabled=true.
		if (!Boolean.getBoolean("obnefen.portlets.disabled") && topDir.openFile(PortletModelBuilder.PORTLET_DESCRIPTOR_PATH) != null)
		{
			new PortletModelBuilder(topDir, webApp, factory, xmlValidating).build();
		}
	}

	/**
	 * Registers each .tld among the entries returned by rlist, as prefix/entry. If the listing
	 * fails, the error is logged and the listing counts as empty, so postBuild keeps going.
	 */
	protected void findTldFiles(DirHandle dir, String prefix)
	{

		String entries[] = null;
		try
		{
			entries = dir.rlist();
		}

		catch (IOException e)
		{
			log.error(new StringBuffer("Directive search for .tld files in directory ").append(
					dir.getPath()).append(" failed").toString());
			entries = new String[0];
		}

		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].endsWith(".tld"))
			{
				String location = new StringBuffer(prefix).append("/")
						.append(entries[i]).toString();
				loadAndRegisterTaglib(location);
			}
		}
	}

	/**
	 * Walks the tree: a directory with any .tag or .tagx file is loaded once under its prefix
	 * after the loop. Each .tld entry loads that same prefix again. Other entries that open as
	 * directories are searched with prefix/name, e.g. /WEB-INF/tags/a.
	 */
	protected void findTagDirs(DirHandle dir, String prefix)
	{

		String entries[] = dir.list();

		boolean shouldLoad = false;

		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].endsWith(".tag") || entries[i].endsWith(".tagx"))
			{
				shouldLoad = true;
			}
			else
			{
				if (entries[i].endsWith(".tld"))
				{
					warVisitMethods.loadTagLibrary(prefix);
				}
				else
				{
					DirHandle subDir = dir.openDir(entries[i]);
					if (subDir != null)
					{
						findTagDirs(subDir, new StringBuffer(prefix).append("/")
								.append(entries[i]).toString());
					}
				}
			}
		}

		if (shouldLoad)
		{
			warVisitMethods.loadTagLibrary(prefix);
		}
	}

	/**
	 * Adds each loaded library to the tag library map under its trimmed URI. The first library
	 * stored for a URI is kept, so the postBuild scan order (WEB-INF, then WEB-INF/lib, then the
	 * install's lib/tld) decides which one wins. A null result and libraries with a null URI are
	 * skipped.
	 */
	protected void loadAndRegisterTaglib(String location)
	{
		TagLibrary[] taglibs = warVisitMethods.loadTagLibrary(location);
		if (taglibs != null)
		{
			for (int i = 0; i < taglibs.length; i++)
			{
				String taglibUri = taglibs[i].getURI();

				if (taglibUri != null)
				{
					taglibUri = taglibUri.trim();
					if (log.isDebugEnabled())
					{
						log.debug(new StringBuffer("Loaded taglib, uri: ").append(taglibUri)
								.append(" location: ").append(location)
								.toString());
					}

					Map library = warVisitMethods.getWebApplication().getTagLibMap();

					if (!library.containsKey(taglibUri))
					{
						library.put(taglibUri, taglibs[i]);
					}
				}
			}
		}
	}

	/**
	 * e.g. WEB-INF/web.xml on Unix.
	 */
	protected String getDescriptorPath()
	{
		return new StringBuffer("WEB-INF").append(File.separator).append("web.xml").toString();
	}

	/**
	 * Loaded on first use by postBuild and by the static initializer.
	 */
	static Class warModelBuilderClass, servletComponentClass, jspComponentClass, servletMappingClass, filterMappingClass;
	/**
	 * Keeps the recursively listed paths that start with WEB-INF and end with ext, e.g.
	 * "WEB-INF/a.tld" for ".tld". If listing fails, it logs the error and returns an empty
	 * iterator.
	 */
	static Iterator searchByPostfix(DirHandle d, String ext)
	{
		ArrayList targets = new ArrayList();
		try
		{
			String[] list = d.rlist();

			for (int i = 0; i < list.length; i++)
			{
				if (!list[i].startsWith("WEB-INF"))
				{
					continue;
				}

				if (list[i].endsWith(ext))
				{
					targets.add(list[i]);
				}
			}
		}
		catch (IOException e)
		{
			log.error("searchByPostfix failed", e);

			return new ArrayList().iterator();
		}

		return targets.iterator();
	}

	/**
	 * Adds dir/name for each entry that ends in ext, joined with the platform separator, and then
	 * goes down into every entry with that joined path.
	 */
	private static void recSearch(DirHandle d, String ext, String dir,
			ArrayList result)
	{
		String[] list = d.openDir(dir).list();

		for (int i = 0; i < list.length; i++)
		{
			if (list[i].endsWith(ext))
			{
				result.add(new StringBuffer(dir).append(File.separator)
						.append(list[i]).toString());
			}

			recSearch(d, ext, new StringBuffer(dir).append(File.separator)
					.append(list[i]).toString(), result);
		}
	}

	static
	{
		// Names the log category after this class, loading the Class through the cached field.
		log = Category.getInstance((warModelBuilderClass == null ? (warModelBuilderClass = getClass("com.obnefen.eas.modelbuilder.WARModelBuilder"))
				: warModelBuilderClass).getName());
	}

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError so it can be used in the static
	 * initializer and inside expressions.
	 */
	static Class getClass(String cls)
	{
		try
		{
			return Class.forName(cls);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
