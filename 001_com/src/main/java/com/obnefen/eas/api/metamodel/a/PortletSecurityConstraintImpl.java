/*
 * Describes a security constraint on portlets: the portlets covered, a transport guarantee string
 * and display names kept per language. Visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortletComponent;
import com.obnefen.eas.api.metamodel.PortletSecurityConstraint;

import java.util.HashMap;

/**
 * Default implementation of PortletSecurityConstraint.
 */
public class PortletSecurityConstraintImpl extends a implements PortletSecurityConstraint {
	protected PortletComponent[] portletComponents;
	protected String transportGuarantee;
	/**
	 * Keyed by the language string as given. Setting the same language again replaces the name,
	 * and an unknown language returns null. HashMap also accepts a null language as a key.
	 */
	protected HashMap displayNames = new HashMap();

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getDisplayName(String lang) {
		return (String) displayNames.get(lang);
	}

	public void setDisplayName(String lang, String displayName) {
		displayNames.put(lang, displayName);
	}

	/**
	 * Keeps the array passed in, not a copy.
	 */
	public void setPortletComponents(PortletComponent[] portletComponents) {
		this.portletComponents = portletComponents;
	}

	public void setTransportGuarantee(String transportGuarantee) {
		this.transportGuarantee = transportGuarantee;
	}

	public PortletComponent[] getPortletComponents() {
		return portletComponents;
	}

	public String getTransportGuarantee() {
		return transportGuarantee;
	}
}
