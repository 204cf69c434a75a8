/*
 * Builds metamodel objects from the elements of a portlet deployment descriptor, using visitor
 * callbacks that each receive one DOM element. visitPortlet creates a PortletComponent and
 * attaches it to the web application; the other portlet-level visitors find their portlet again by
 * reading the portlet-name child of an ancestor element and looking it up through the ModelBuilder
 * by name and type. Application-wide items such as custom modes, window states, user attributes
 * and security constraints are attached straight to the WebApplication given to the constructor.
 * Descriptions and display names are copied once per language-tagged child element.
 */
package com.obnefen.eas.modelbuilder.b;

import com.obnefen.eas.api.metamodel.EventDefinition;
import com.obnefen.eas.api.metamodel.HasMultiLangDisplayName;
import com.obnefen.eas.api.metamodel.MetaModelFactory;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.PortletComponent;
import com.obnefen.eas.api.metamodel.PortletMode;
import com.obnefen.eas.api.metamodel.PortletPreference;
import com.obnefen.eas.api.metamodel.PortletSecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.SharedRenderParameter;
import com.obnefen.eas.api.metamodel.SharedSessionAttribute;
import com.obnefen.eas.api.metamodel.UserAttribute;
import com.obnefen.eas.api.metamodel.WebApplication;
import com.obnefen.eas.api.metamodel.WindowState;
import com.obnefen.eas.modelbuilder.ModelBuilder;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.w3c.dom.Element;

public class g extends k {
	/**
	 * Log4j category for this class, created once in the static initializer below.
	 */
	private static final Category log;
	protected Element portletElement;
	private WebApplication webApp;

	/**
	 * Portlets created by visitPortlet, keyed by their portlet-name text.
	 */
	private HashMap portlets = new HashMap();

	/**
	 * Class objects resolved lazily with Class.forName and kept here, so each name is looked up at
	 * most once.
	 */
	static Class loggerClass;
	static Class portletComponentClass;
	static Class securityRoleClass;

	static {
		// The logger needs this class's own Class object, so it is resolved here and cached in
		// loggerClass before the category is created.
		Class cls = loggerClass;

		if (cls == null) {
			try {
				cls = Class.forName("com.obnefen.eas.modelbuilder.b.g");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			loggerClass = cls;
		}

		log = Category.getInstance(cls);
	}

	public g(MetaModelFactory factory,
			ModelBuilder modelBuilder, WebApplication webApp) {
		super(factory, modelBuilder);
		this.webApp = webApp;
	}

	/**
	 * The portlet-app root carries nothing to record, so this callback does nothing.
	 */
	public void visitPortletApp(Element element) {
	}

	public void visitPortlet(Element element) {
		PortletComponent portlet = this.factory.createPortletComponent();
		String portletName = this.getTextChild(element, "portlet-name");
		portlet.setName(portletName);
		if (log.isDebugEnabled()) {
			log.debug((new StringBuffer("Added child ")).append(
					portlet.getName()).toString());
		}

		// Child visitors do not read the portlets map; they find this component by name through
		// ModelBuilder.modelLookup.
		this.webApp.addModelElement(portlet);
		this.portlets.put(portletName, portlet);
		String portletClassName = this.getTextChild(element, "portlet-class");
		portlet.setPortletClass(this.factory.loadClass(portletClassName));
		this.setDescription(element, portlet);
		this.setDisplayName(element, portlet);
	}

	/**
	 * Reads the expiration-cache value as seconds; for example "300" becomes 300L, and text that
	 * is not a valid long makes Long.parseLong throw NumberFormatException.
	 */
	public void visitExpirationCache(Element element) {
		PortletComponent portlet = this.getParentPortlet(element);
		String cacheString = this.getTextTrim(element);
		if (cacheString != null) {
			portlet.setExpirationCache(Long.parseLong(cacheString));
		}

		String scope = this.getTextChild(element, "scope");
		if (scope != null) {
			portlet.setScope(scope);
		}

	}

	/**
	 * The element's parent is the portlet, so getParentPortlet reads portlet-name from it; the
	 * value is trimmed and the name is not.
	 */
	public void visitInitParam(Element element) {
		Parameter param = this.factory.createParameter();
		PortletComponent parent = this.getParentPortlet(element);
		parent.addModelElement(param);
		param.setName(this.getTextChild(element, "name"));
		param.setValue(this.getTextChild(element, "value").trim());
		this.setDescription(element, param);
	}

	/**
	 * Copies every mime-type and portlet-mode child of one supports block in document order, so
	 * several supports blocks add to the same portlet.
	 */
	public void visitSupports(Element element) {
		PortletComponent portlet = this.getParentPortlet(element);
		String[] mimeTypes = this.getTextChildren(element, "mime-type");

		for (int i = 0; i < mimeTypes.length; ++i) {
			portlet.addSupportedMimeType(mimeTypes[i]);
		}

		String[] modes = this.getTextChildren(element, "portlet-mode");

		for (int i = 0; i < modes.length; ++i) {
			portlet.addSupportedMode(modes[i]);
		}

	}

	public void visitSupportedLocale(Element element) {
		PortletComponent portlet = this.getParentPortlet(element);
		portlet.addSupportedLocale(this.getTextTrim(element));
	}

	public void visitResourceBundle(Element element) {
		PortletComponent portlet = this.getParentPortlet(element);
		portlet.setResourceBundleName(this.getTextTrim(element));
	}

	/**
	 * Each of title, short-title and keywords is set only when present, so a missing child keeps
	 * the portlet's earlier value.
	 */
	public void visitPortletInfo(Element element) {
		PortletComponent portlet = this.getParentPortlet(element);
		String title = this.getTextChild(element, "title");
		if (title != null) {
			portlet.setTitle(title);
		}

		String shortTitle = this.getTextChild(element, "short-title");
		if (shortTitle != null) {
			portlet.setShortTitle(shortTitle);
		}

		String keywords = this.getTextChild(element, "keywords");
		if (keywords != null) {
			portlet.setKeywords(keywords);
		}

	}

	/**
	 * A preference sits inside a preferences container, so getParent is applied once here and once
	 * more inside getParentPortlet to reach the portlet two levels up.
	 */
	public void visitPreference(Element element) {
		PortletComponent portlet = this.getParentPortlet(this.getParent(element));
		PortletPreference pref = this.factory.createPortletPreference();
		pref.setName(this.getTextChild(element, "name"));
		pref.setValues(this.getTextChildren(element, "value"));
		String readOnlyStr = this.getTextChild(element, "read-only");
		// Only the exact text "true" gives true; "TRUE" or "yes" give false, and a missing
		// read-only element leaves the flag at its default.
		if (readOnlyStr != null) {
			pref.setReadonly("true".equals(readOnlyStr));
		}

		portlet.addModelElement(pref);
	}

	public void visitPreferenceValidator(Element element) {
		PortletComponent portlet = this.getParentPortlet(this.getParent(element));
		String validatorName = this.getTextTrim(element);
		portlet.setValidatorClass(this.factory.loadClass(validatorName));
	}

	/**
	 * The role-link must name a role already declared to the ModelBuilder; if the lookup returns
	 * null the error is logged and no mapping is added, otherwise role-name becomes the
	 * portlet-local name mapped to that role.
	 */
	public void visitSecurityRoleRef(Element element) {
		PortletComponent portlet = this.getParentPortlet(element);
		SecurityRole role = this.getSecurityRoleByName(this.getTextChild(element, "role-link"));
		if (role == null) {
			log.error((new StringBuffer("Undeclared security role \""))
					.append(this.getTextChild(element, "role-link")).append("\" used in security-role-ref").toString());
		} else {
			portlet.addSecurityRoleMapping(this.getTextChild(
					element, "role-name"), role);
		}
	}

	/**
	 * As with preferences, the portlet is resolved from the element's grandparent, so these event
	 * and shared-parameter elements must sit one level below a container under the portlet.
	 */
	public void visitSupportedProcessingEvent(Element element) {
		PortletComponent portlet = this
				.getParentPortlet(this.getParent(element));
		portlet.addSupportedProcessingEvent(this.getTextTrim(element));
	}

	public void visitSupportedPublishingEvent(Element element) {
		PortletComponent portlet = this
				.getParentPortlet(this.getParent(element));
		portlet.addSupportedPublishingEvent(this.getTextTrim(element));
	}

	public void visitSupportedSharedRenderParameter(Element element) {
		PortletComponent portlet = this
				.getParentPortlet(this.getParent(element));
		portlet.addSupportedSharedRenderParameter(this.getTextTrim(element));
	}

	public void visitSharedSessionAttribute(Element element) {
		PortletComponent portlet = this
				.getParentPortlet(this.getParent(element));
		SharedSessionAttribute attribute = this.factory
				.createSharedSessionAttribute();
		this.setDescription(element, attribute);
		attribute.setName(this.getTextChild(element, "name"));
		String className = this.getTextChild(element, "java-class");
		attribute.setAttributeClass(this.factory.loadClass(className));
		portlet.addModelElement(attribute);
	}

	public void visitCustomPortletMode(Element element) {
		PortletMode mode = this.factory.createPortletMode();
		mode.setName(this.getTextChild(element, "portlet-mode"));
		this.setDescription(element, mode);
		this.webApp.addModelElement(mode);
	}

	public void visitCustomWindowState(Element element) {
		WindowState state = this.factory.createWindowState();
		state.setName(this.getTextChild(element, "window-state"));
		this.setDescription(element, state);
		this.webApp.addModelElement(state);
	}

	public void visitUserAttribute(Element element) {
		UserAttribute userAttribute = this.factory.createUserAttribute();
		this.setDescription(element, userAttribute);
		this.webApp.addModelElement(userAttribute);
	}

	/**
	 * Portlet names are resolved in document order, so components[i] is the lookup result for the
	 * i-th portlet-name.
	 */
	public void visitSecurityConstraint(Element element) {
		PortletSecurityConstraint constraint = this.factory
				.createPortletSecurityConstraint();
		Element portletCollection = this.getChild(element, "portlet-collection");
		String[] portletNames = this.getTextChildren(portletCollection,
				"portlet-name");
		PortletComponent[] components = new PortletComponent[portletNames.length];

		for (int i = 0; i < portletNames.length; ++i) {
			components[i] = this.getPortletComponentByName(portletNames[i]);
		}

		constraint.setPortletComponents(components);
		// The transport guarantee is read from the user-data-constraint child.
		Element userDataConstraint = this.getChild(element,
				"user-data-constraint");
		constraint.setTransportGuarantee(this.getTextChild(
				userDataConstraint, "transport-guarantee"));
		this.setDisplayName(element, constraint);
		this.webApp.addModelElement(constraint);
	}

	public void visitEventDefinition(Element element) {
		EventDefinition def = this.factory.createEventDefinition();
		def.setName(this.getTextChild(element, "name"));
		String className = this.getTextChild(element, "java-class");
		def.setEventClass(this.factory.loadClass(className));
	}

	/**
	 * Same construction as visitSharedSessionAttribute, but the attribute is attached to the web
	 * application instead of one portlet.
	 */
	public void visitSharedApplicationSessionAttribute(Element element) {
		SharedSessionAttribute attribute = this.factory
				.createSharedSessionAttribute();
		this.setDescription(element, attribute);
		attribute.setName(this.getTextChild(element, "name"));
		String className = this.getTextChild(element, "java-class");
		attribute.setAttributeClass(this.factory.loadClass(className));
		this.webApp.addModelElement(attribute);
	}

	public void visitSharedRenderParameter(Element element) {
		SharedRenderParameter parameter = this.factory
				.createSharedRenderParameter();
		parameter.setName(this.getTextChild(element, "name"));
		this.setDescription(element, parameter);
	}

	/**
	 * Calls setDescription once per description child, using its lang attribute as the key; two
	 * descriptions with lang "en" and "de" give two entries, and a repeated lang is passed again
	 * in document order.
	 */
	private void setDescription(Element element, ModelElement modelElement) {
		Element[] descriptionElements = this
				.getChildren(element, "description");

		for (int i = 0; i < descriptionElements.length; ++i) {
			String lang = descriptionElements[i]
					.getAttribute("lang");
			modelElement.setDescription(lang, this
					.getTextTrim(descriptionElements[i]));
		}

	}

	/**
	 * Works like setDescription, for display-name children.
	 */
	private void setDisplayName(Element element,
			HasMultiLangDisplayName hasMultiLangDisplayName) {
		Element[] displayNameElements = this.getChildren(element,
				"display-name");

		for (int i = 0; i < displayNameElements.length; ++i) {
			hasMultiLangDisplayName.setDisplayName(displayNameElements[i]
					.getAttribute("lang"), this
					.getTextTrim(displayNameElements[i]));
		}

	}

	/**
	 * Reads portlet-name from the parent of the given element, so callers pass an element that is
	 * a direct child of the portlet.
	 */
	private PortletComponent getParentPortlet(Element element) {
		return this.getPortletComponentByName(this.getTextChild(this
				.getParent(element), "portlet-name"));
	}

	/**
	 * Looks the name up in the ModelBuilder, restricted to PortletComponent; the Class object is
	 * resolved on first use and cached.
	 */
	protected PortletComponent getPortletComponentByName(String name) {
		ModelBuilder modelBuilder = this.modelBuilder;
		Class cls = portletComponentClass;
		if (cls == null) {
			try {
				cls = Class
						.forName("com.obnefen.eas.api.metamodel.PortletComponent");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			portletComponentClass = cls;
		}

		return (PortletComponent) modelBuilder.modelLookup(name, cls);
	}

	/**
	 * Same lookup as getPortletComponentByName, restricted to SecurityRole.
	 */
	protected SecurityRole getSecurityRoleByName(String name) {
		ModelBuilder modelBuilder = this.modelBuilder;
		Class cls = securityRoleClass;
		if (cls == null) {
			Class loaded;
			try {
				loaded = Class
						.forName("com.obnefen.eas.api.metamodel.SecurityRole");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

			cls = securityRoleClass = loaded;
		}

		return (SecurityRole) modelBuilder.modelLookup(name,
				cls);
	}
}
