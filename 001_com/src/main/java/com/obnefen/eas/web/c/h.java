/*
 * Serves the portlet configuration of one portlet from its deployment-model component and the
 * shared portlet context. The constructor copies the component's Parameter elements into the init
 * parameter table once, so later changes to the component's elements do not show up in
 * getInitParameter. Resource bundles are built only when first asked for and are then cached per
 * locale under a lock on the cache map. Event names, public render parameters and locales are
 * converted from the component's String arrays on every call, and a null array yields an empty
 * enumeration.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.web.a.a.PortletInstanceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.xml.namespace.QName;

import org.apache.log4j.Category;

/**
 * The configuration of one portlet, read from its component in the deployment model. The init
 * parameters are the component's parameter elements.
 */
public class h implements PortletConfig {

	final static Category log = Category.getInstance(h.class);

	protected final PortletInstanceFactory component;
	protected final PortletContext portletContext;
	/**
	 * Hashtable rejects null keys and values, so a Parameter with a null name or value makes the
	 * constructor throw NullPointerException.
	 */
	protected final Hashtable initParameters = new Hashtable();
	/**
	 * Cache from Locale to ResourceBundle, guarded by synchronizing on this map in
	 * getResourceBundle.
	 */
	protected final HashMap resourceBundles = new HashMap();

	public h(PortletInstanceFactory component, PortletContext portletContext) {
		this.component = component;
		this.portletContext = portletContext;
		ModelElement[] elements = component.getModelElements();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof Parameter) {
				Parameter p = (Parameter) elements[i];
				// When two parameters share a name, the one later in the element array wins.
				initParameters.put(p.getName(), p.getValue());
			}
		}
	}

	public String getPortletName() {
		return component.getName();
	}

	public PortletContext getPortletContext() {
		return portletContext;
	}

	/**
	 * The portlet's own resource bundle when it names one; otherwise a bundle holding the title,
	 * short title and keywords from the portlet info of the deployment descriptor.
	 */
	public ResourceBundle getResourceBundle(Locale locale) {
		// The lock is held for the whole lookup, so concurrent callers asking for a new locale
		// build its bundle once, and the second caller finds it in the cache.
		synchronized (resourceBundles) {
			ResourceBundle bundle = (ResourceBundle) resourceBundles.get(locale);
			if (bundle != null)
				return bundle;
			String name = component.getResourceBundleName();
			if (name != null) {
				try {
					// The portlet class's loader is preferred so that bundles packaged with the
					// portlet can be found; without a portlet class the thread's context loader is
					// used.
					ClassLoader cl = component.getPortletClass() != null ? component.getPortletClass().getClassLoader()
							: Thread.currentThread().getContextClassLoader();
					bundle = ResourceBundle.getBundle(name, locale, cl);
				}
				catch (MissingResourceException e) {
					// A missing bundle is only logged; bundle stays null and the descriptor-based
					// fallback below is used instead.
					log.warn("Resource bundle " + name + " of portlet " + getPortletName() + " not found");
				}
			}
			if (bundle == null) {
				final ArrayList entries = new ArrayList();
				if (component.getTitle() != null)
					entries.add(new Object[] { "javax.portlet.title", component.getTitle() });
				if (component.getShortTitle() != null)
					entries.add(new Object[] { "javax.portlet.short-title", component.getShortTitle() });
				if (component.getKeywords() != null)
					entries.add(new Object[] { "javax.portlet.keywords", component.getKeywords() });
				// Values that were null are left out, so the fallback bundle throws
				// MissingResourceException for those keys rather than returning null, and with no
				// title, short title or keywords it is empty.
				bundle = new ListResourceBundle() {
					protected Object[][] getContents() {
						return (Object[][]) entries.toArray(new Object[entries.size()][]);
					}
				};
			}
			// The fallback is cached too, so a bundle that was missing once is not searched for
			// again for that locale.
			resourceBundles.put(locale, bundle);
			return bundle;
		}
	}

	public String getInitParameter(String name) {
		return (String) initParameters.get(name);
	}

	public Enumeration getInitParameterNames() {
		// Enumerates the keys of the live table, which is written only in the constructor.
		return initParameters.keys();
	}

	public Enumeration getPublicRenderParameterNames() {
		return toEnumeration(component.getSupportedSharedRenderParameters());
	}

	/**
	 * The portlet application names no namespace of its own, so the XML default applies.
	 */
	public String getDefaultNamespace() {
		return javax.xml.XMLConstants.NULL_NS_URI;
	}

	public Enumeration getPublishingEventQNames() {
		return toQNames(component.getSupportedPublishingEvents());
	}

	public Enumeration getProcessingEventQNames() {
		return toQNames(component.getSupportedProcessingEvents());
	}

	public Enumeration getSupportedLocales() {
		String[] names = component.getSupportedLocales();
		ArrayList locales = new ArrayList();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// Both "en-US" and "en_US" become ["en","US"]; "de_DE_EURO" gives a three-part
				// locale, and any parts past the third are ignored.
				String[] parts = names[i].replace('-', '_').split("_");
				if (parts.length == 1)
					locales.add(new Locale(parts[0]));
				else if (parts.length == 2)
					locales.add(new Locale(parts[0], parts[1]));
				else
					locales.add(new Locale(parts[0], parts[1], parts[2]));
			}
		}
		return Collections.enumeration(locales);
	}

	public Map getContainerRuntimeOptions() {
		return Collections.EMPTY_MAP;
	}

	private static Enumeration toEnumeration(String[] values) {
		ArrayList l = new ArrayList();
		if (values != null) {
			for (int i = 0; i < values.length; i++)
				l.add(values[i]);
		}
		return Collections.enumeration(l);
	}

	/**
	 * Event names are given either as "{namespace}local" or as a plain local name.
	 */
	private static Enumeration toQNames(String[] names) {
		ArrayList l = new ArrayList();
		if (names != null) {
			for (int i = 0; i < names.length; i++)
				l.add(QName.valueOf(names[i]));
		}
		return Collections.enumeration(l);
	}
}
