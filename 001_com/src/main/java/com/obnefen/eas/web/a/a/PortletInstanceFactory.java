/*
 * Creates a portlet from the class given by getPortletClass and initialises it with the config
 * stored through setConfig, so setConfig must be called first.
 */
package com.obnefen.eas.web.a.a;

import com.obnefen.eas.api.metamodel.a.PortletComponentImpl;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;

import org.apache.log4j.Category;

public class PortletInstanceFactory extends PortletComponentImpl {
	private final static Category log = Category.getInstance(PortletInstanceFactory.class);
	protected Portlet portletInstance;
	protected PortletConfig config;

	public Portlet getInstance() {
		Class clazz = getPortletClass();

		try {
			portletInstance = (Portlet) clazz.newInstance();
			portletInstance.init(config);
		} catch (InstantiationException e) {
			log.error("Could not instantiate portlet", e);
		} catch (IllegalAccessException e) {
			log.error("Illegal Access instantiating portlet", e);
		} catch (PortletException e) {
			log.error("Exception caught while instantiating portlet", e);
		}
		// After a failed newInstance this is the previous instance, or null on a first call; after
		// a failed init it is the new, uninitialised instance.
		return portletInstance;
	}

	public void setConfig(PortletConfig config) {
		this.config = config;
	}

	public PortletConfig getConfig() {
		return config;
	}

}
