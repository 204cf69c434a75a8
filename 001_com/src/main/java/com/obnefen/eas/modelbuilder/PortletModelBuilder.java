package com.obnefen.eas.modelbuilder;

import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.modelbuilder.b.g;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.FileHandle;

import java.io.File;

import org.apache.log4j.Category;

/**
 * Constructs the object model from a validated portlet descriptor file. This
 * class is instantiated as a temporary object that builds the object model.
 */
public class PortletModelBuilder extends ModelBuilder
{
	private static final Category log = Category.getInstance(PortletModelBuilder.class);

	/**
	 * Uses the platform separator, so on Windows the path is "WEB-INF\portlet.xml".
	 */
	public static final String	PORTLET_DESCRIPTOR_PATH = "WEB-INF" + File.separator + "portlet.xml";

	protected g	portletVisitMethods;
	protected WebApplication webApp;

	/**
	 * The empty uri makes setTopDir use rootDir directly, so topDir is the web application
	 * directory itself.
	 */
	public PortletModelBuilder(DirHandle rootDir, // used directly, as the uri is empty
	    WebApplication webApp, MetaModelFactory factory, boolean xmlValidating)
	{
		super(rootDir, "", factory, xmlValidating, null);
		this.webApp = webApp;
		// The top is the existing WebApplication, so portlet elements are added to it rather than
		// to a new module.
		setTop(webApp);
	    portletVisitMethods = new g(factory, this, webApp);
		addVisitMethodObject(portletVisitMethods);
		setXmlValidating(xmlValidating);
	}
	
    protected synchronized void preBuild()
    {
    }
    
    protected void postBuild()
    {
    }

	/**
	 * Returns null when WEB-INF holds no portlet.xml; the caller then cannot open a descriptor and
	 * build() returns null.
	 */
	protected String getDescriptorPath() {
		
		// The portlet descriptor is looked up directly in the WEB-INF directory.
        FileHandle file = topDir.openFile(PORTLET_DESCRIPTOR_PATH);
		if (file != null) {
			log.debug("Will open portlet descriptor from WEB-INF");
			return PORTLET_DESCRIPTOR_PATH;
		}
		return null;
	}

	
}
